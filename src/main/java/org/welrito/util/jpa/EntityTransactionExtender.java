/*
 * Wraps an EntityTransaction in a java.lang.reflect.Proxy whose handler forwards every call. On
 * commit it first replays into the real manager what the EntityManagerExtender remembered of the
 * work done outside a transaction, which a clear may have dropped, and after a successful commit
 * it empties the remembered lists.
 */
package org.welrito.util.jpa;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Iterator;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

import org.apache.log4j.Logger;
import org.welrito.util.Log4jUtil;

/**
 * Each instance backs exactly one proxy made by wrap. It keeps the real transaction and the
 * extender whose remembered lists it replays.
 */
public class EntityTransactionExtender implements InvocationHandler {

    // Log4j
    private static Logger log4j = Log4jUtil.createLogger();

    //=========================================================================
    //== constructor
    //=========================================================================
    private EntityTransactionExtender(EntityTransaction et, EntityManagerExtender emx) {
        iEntityTransaction = et;
        iEntityManagerExtender = emx;
    }
    private EntityTransaction iEntityTransaction = null;
    private EntityManagerExtender iEntityManagerExtender = null;

    //=========================================================================
    //== EntityTransaction proxy
    //=========================================================================
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            // Only commit gets extra work; begin, rollback and every other call go straight to the
            // real transaction.
            boolean lCommit = "commit".equals(method.getName());

            // replay what was done outside a transaction
            if (lCommit) {
                // The replay order is persists, then merges, then removals, all against the
                // extender's current manager and all before the real commit runs.
                EntityManager lEntityManager = iEntityManagerExtender.getEntityManager();
                Iterator lIter = iEntityManagerExtender.getDelayedPersists().iterator();
                while (lIter.hasNext()) {
                    Object lEntity = lIter.next();
                    if (log4j.isDebugEnabled()) {
                        log4j.debug("commit: persist " + lEntity);
                    }
                    // An exception from this replay is not an InvocationTargetException, so it
                    // passes the catch below unlogged and the real commit is never called.
                    lEntityManager.persist(lEntity);
                }
                lIter = iEntityManagerExtender.getDelayedMerges().iterator();
                while (lIter.hasNext()) {
                    Object lEntity = lIter.next();
                    if (log4j.isDebugEnabled()) {
                        log4j.debug("commit: merge " + lEntity);
                    }
                    lEntityManager.merge(lEntity);
                }
                lIter = iEntityManagerExtender.getAllRemovedEntities().iterator();
                while (lIter.hasNext()) {
                    Object lEntity = lIter.next();
                    // the ones still in removedEntities were not cleared, the manager still knows them
                    if (!iEntityManagerExtender.getRemovedEntities().contains(lEntity)) {
                        if (log4j.isDebugEnabled()) {
                            log4j.debug("commit: remove " + lEntity);
                        }
                        lEntityManager.remove(lEntityManager.merge(lEntity));
                    }
                }
            }

            // forward
            Object lResult = method.invoke(iEntityTransaction, args);

            // committed, so nothing is pending anymore
            if (lCommit) {
                // The lists are emptied only after the real commit returned. If the commit or any
                // replayed call throws, they stay filled, and a later commit replays them again.
                iEntityManagerExtender.clearAllRemovedEntities();
                iEntityManagerExtender.clearRemovedEntities();
                iEntityManagerExtender.clearDelayedMerges();
                iEntityManagerExtender.clearDelayedPersists();
            }
            return lResult;
        }
        catch (InvocationTargetException e) {
            if (log4j.isInfoEnabled()) {
                log4j.info(method.getName() + ": " + e + "->" + e.getCause());
            }
            // The cause is rethrown instead of the reflection wrapper, so callers see the
            // transaction's own exception. A checked InvocationTargetException leaving the handler
            // would reach them wrapped in UndeclaredThrowableException.
            throw e.getCause();
        }
    }

    //=========================================================================
    //== factory method
    //=========================================================================
    public static EntityTransaction wrap(EntityTransaction et, EntityManagerExtender emx) {
        // The proxy implements only EntityTransaction and uses this class's loader. Callers must
        // use the returned object, since the real transaction alone skips the replay.
        return (EntityTransaction)Proxy.newProxyInstance(EntityTransactionExtender.class.getClassLoader(),
                                                         new Class[] {EntityTransaction.class},
                                                         new EntityTransactionExtender(et, emx));
    }

}
