/*
 * Checks that Domain.hasNull is false once every address setter has been given a non-empty value,
 * and true once one of them is emptied.
 */
package com.edu.renrentong.entity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** RRTApplication drops a saved user whose Domain misses any address (Domain.hasNull). */
public class DomainTest {
    @Test
    public void anyEmptyAddressCountsAsMissing() {
        Domain d = new Domain();
        // Calls every public one-argument setter through reflection with a distinct URL, so each
        // address field is covered without naming the fields.
        for (java.lang.reflect.Method m : Domain.class.getMethods()) {
            if (m.getName().startsWith("set") && m.getParameterTypes().length == 1) {
                try { m.invoke(d, "http://x/" + m.getName()); } catch (Exception e) { throw new AssertionError(e); }
            }
        }
        assertFalse(d.hasNull());
        d.setLp_url("");
        assertTrue(d.hasNull());
    }
}
