/*
 * Checks that an AnyNumber field is stored as a decimal and read back, and that a null amount
 * stays null.
 */
package org.welrito.util.jpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.persistence.EntityManager;

import org.junit.Test;
import org.welrito.math.AnyNumber;

public class AnyNumberToBigDecimalConverterTest {

    @Test
    public void storesAnyNumberAsDecimal() {
        EntityManager lEntityManager = TestEntity.factory().createEntityManager();
        TestEntity lEntity = new TestEntity(1, "five quarters");
        // The value built from 5 and 4 is expected back as 1.25.
        lEntity.amount = new AnyNumber(5, 4);
        lEntityManager.getTransaction().begin();
        lEntityManager.persist(lEntity);
        lEntityManager.persist(new TestEntity(2, "nothing"));
        lEntityManager.getTransaction().commit();
        lEntityManager.close();

        // A new EntityManager has its own persistence context, so the entities are loaded from
        // storage rather than taken from the first manager.
        EntityManager lFresh = TestEntity.factory().createEntityManager();
        assertEquals("1.25", lFresh.find(TestEntity.class, 1L).amount.toString());
        assertNull(lFresh.find(TestEntity.class, 2L).amount);
        lFresh.close();
    }
}
