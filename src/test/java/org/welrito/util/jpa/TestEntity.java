/*
 * Maps the test rows to a table, storing amount as DECIMAL(20,10) through the EclipseLink
 * converter registered on the class under the name "anyNumber". factory() builds the factory for
 * persistence unit "test" on its first call and hands the same one to every later caller.
 */
package org.welrito.util.jpa;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Id;
import javax.persistence.Persistence;

import org.eclipse.persistence.annotations.Convert;
import org.eclipse.persistence.annotations.Converter;
import org.welrito.math.AnyNumber;

/** The JPA tests' entity, with ids assigned by the tests, and their in-memory H2 factory. */
@Entity
@Converter(name = "anyNumber", converterClass = AnyNumberToBigDecimalConverter.class)
public class TestEntity {

    private static EntityManagerFactory cFactory;

    /**
     * Synchronized on the class, so two threads calling at once cannot each create a factory.
     */
    static synchronized EntityManagerFactory factory() {
        if (cFactory == null) cFactory = Persistence.createEntityManagerFactory("test");
        return cFactory;
    }

    @Id
    public Long id;

    public String name;

    @Convert("anyNumber")
    @Column(columnDefinition = "DECIMAL(20,10)")
    public AnyNumber amount;

    /**
     * JPA needs a no-argument constructor to build instances from loaded rows.
     */
    public TestEntity() {
    }

    public TestEntity(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public String toString() {
        return "TestEntity#" + id;
    }
}
