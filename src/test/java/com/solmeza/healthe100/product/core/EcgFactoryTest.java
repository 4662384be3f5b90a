/*
 * Both factories build a device handler from a bare class name, and each returns null for a name
 * outside its own set, so X100BloodOxygenCommunicate comes only from X100EcgFactory.
 */
package com.solmeza.healthe100.product.core;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EcgFactoryTest {

	@Test
	public void handlerIsMadeFromItsClassName() {
		assertTrue(EcgFactory.getEcgInstance("BloodChol") instanceof BloodChol);
		assertTrue(X100EcgFactory.getEcgInstance("X100BloodOxygenCommunicate") instanceof X100BloodOxygenCommunicate);
		assertNull(EcgFactory.getEcgInstance("NoSuchDevice"));
		assertNull(EcgFactory.getEcgInstance("X100BloodOxygenCommunicate"));
	}
}
