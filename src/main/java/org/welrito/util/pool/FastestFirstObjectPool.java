package org.welrito.util.pool;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.welrito.util.comparators.ComparableComparator;

public class FastestFirstObjectPool
/**/extends PriorityObjectPool 
/**/implements ObjectPool {
	private static final long serialVersionUID = 1L;

/* ============================================================================================================== */
// initialisation and documentation
/* ============================================================================================================== */
	
	public static final String SOURCECODE_VERSION = "$Revision: 1.5 $";

	static Logger log4j = Logger.getLogger(FastestFirstObjectPool.class.getName());
	
	/**
	 * Constructor
	 */
	public FastestFirstObjectPool() {
		// just call the original
		super();
		construct();
	}
	
	/**
	 * Constructor
	 */
	public FastestFirstObjectPool(PoolableObjectFactory poolableObjectFactory) {
		// just call the original
		super(poolableObjectFactory);
		construct();
	}
	
	/**
	 * Constructor - the supplied comparator is not used, the pool is ordered by average usage time
	 */
	public FastestFirstObjectPool(Collection collection, Comparator comparator) {
		// just call the original
		super();
		construct();
		fill(collection);
	}
	
	/**
	 * Sorting the pooled list by timing data makes the pool hand out the least-measured, then
	 * fastest, object first.
	 */
	private void construct() {
		// keep the pool sorted
		iListOfPooledObjects.setComparator(new AverageComparator());
	}	
	
	/**
	 * The minimum number of measurements before this pool object can be preferred to other pool objects
	 */
	public int getMinimumNumberOfMeasurements() {
		return iMinimumNumberOfMeasurements;
	}
	public void setMinimumNumberOfMeasurements(int value) {
		iMinimumNumberOfMeasurements = value;
	}
	/**
	 * Until both objects have this many runs, the one with fewer runs sorts first, so every object
	 * gets measured.
	 */
	private int iMinimumNumberOfMeasurements = 10;

/* ============================================================================================================== */
// AverageData management
/* ============================================================================================================== */

	/**
	 * Get the AverageData of the object, creating it if needed
	 */
	private AverageData getAverageData(Object o) {
		AverageData lAverageData = (AverageData) iAverageData.get(o);
		if (lAverageData == null) {
			lAverageData = new AverageData();
			iAverageData.put(o, lAverageData);
		}
		return lAverageData;
	}
	/**
	 * Map containing AverageData based on the pooled object as key
	 */
	protected Map iAverageData = new HashMap();

	private class AverageData
	/**/implements Comparable { 
		long totalTime = 0;
		long numberOfRuns = 0;
		/**
		 * Starts at the maximum so unmeasured objects sort after measured ones when run counts
		 * tie.
		 */
		double average = Double.MAX_VALUE;
		long borrowedAt = 0;
		public int compareTo(Object o) {
			// convert
			AverageData lOther = (AverageData) o;
			// use the enough measurements stragey
			if (numberOfRuns < getMinimumNumberOfMeasurements() || lOther.numberOfRuns < getMinimumNumberOfMeasurements()) {
				// use the least number of measurements first
				if (numberOfRuns < lOther.numberOfRuns) {
					return -1;
				} else if (numberOfRuns > lOther.numberOfRuns) {
					return 1;
				}
			}
			// now base the sorting on the average
			if (average > lOther.average) {
				return 1;
			} else if (average < lOther.average) {
				return -1;
			}
			return 0;
		}
		public String toString() {
			return super.toString() + ", totalTime=" + totalTime + ", numberOfRuns=" + numberOfRuns + ", average=" + average;
		}
	}

	private class AverageComparator
	/**/extends ComparableComparator { 
		public int compare(Object o1, Object o2) {
			 // convert to AverageData objects and perform normal comparison
			return super.compare(getAverageData(o1), getAverageData(o2));
		}
	}
	
/* ============================================================================================================== */
// Add/get object to/from pool
/* ============================================================================================================== */
	
	/**
	 * we need to keep track of the object 
	 */
	protected Object obtainPooledObjectImpl() {
		Object o = super.obtainPooledObjectImpl();
		// Timing data is keyed by the object itself, so equals and hashCode of pooled objects
		// decide which entry is found.
		AverageData lAverageData = getAverageData(o);
		lAverageData.borrowedAt = System.currentTimeMillis();
		if (log4j.isDebugEnabled()) {
			log4j.debug("object borrowed at " + lAverageData.borrowedAt);
		}
		return o;
	}

	/**
	 * we need to keep track of the object that is returned
	 */
	protected void returnPooledObjectImpl(Object o) {
		AverageData lAverageData = getAverageData(o);
		// borrowedAt is zero for objects never borrowed, e.g. ones newly made or filled, so they
		// add no measurement.
		if (lAverageData.borrowedAt != 0) {
			long lCurrentTime = System.currentTimeMillis();
			lAverageData.numberOfRuns++;
			long lUsageTime = lCurrentTime - lAverageData.borrowedAt;
			lAverageData.totalTime += lUsageTime;
			// Divided as a double, e.g. 25 ms over 2 runs gives 12.5.
			lAverageData.average = (double) lAverageData.totalTime / lAverageData.numberOfRuns;
			if (log4j.isDebugEnabled()) {
				log4j.debug("object added at " + lCurrentTime + ", used for " + lUsageTime + " ms, average " + lAverageData.average );
			}
			lAverageData.borrowedAt = 0;
		}
		// Timing is updated before insertion so the comparator places the object by its new
		// average.
		super.returnPooledObjectImpl(o);
	}
	
/* ============================================================================================================== */
// helper methods: make/validate/activate/passivate/destroy
//
// provide hooks to the underlying factory, if there is one
/* ============================================================================================================== */
	
	/**
	 * Destroy an instance no longer needed by the pool, and drop its timing data.
	 *
	 * @param object the instance to be destroyed
	 */
	public void factoryDestroyObject(Object object)
	{
		// destroy
		/**/super./**/factoryDestroyObject(object);
		
		// remove the "FastestFirstObjectPool.AverageData" associated with this object
		iAverageData.remove(object);
	}

}
