/*
 * Checks that every id in R that resolves to a resource is named "type/field" once the package
 * prefix before the colon is dropped. This keeps the constants and the shipped resources in step.
 */
package com.telvodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.telvodex.domino.R;

import java.lang.reflect.Field;

import org.junit.Test;

public class ResourcesTest extends AppTest {

	/** R.java stays as committed: each id it names must be the shipped resource of that name. */
	@Test
	public void rsConstantsNameTheResourcesTheyPointAt() throws Exception {
		Resources res = context().getResources();
		int shipped = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				int id = field.getInt(null);
				String name;
				try {
					// Ids with no shipped resource are skipped, so only the ones that resolve are
					// compared and counted.
					name = res.getResourceName(id);
				} catch (Resources.NotFoundException notShipped) {
					continue;
				}
				assertEquals(type.getSimpleName() + "/" + field.getName(), name.substring(name.indexOf(':') + 1));
				shipped++;
			}
		}
		// The floor of 200 makes a lookup that finds little or nothing fail, instead of passing on
		// a handful of checks.
		assertTrue("only " + shipped + " resources found", shipped > 200);
		// Util names the turn sound by its number
		assertEquals("com.telvodex.domino:raw/ring", res.getResourceName(2131034112));
	}
}
