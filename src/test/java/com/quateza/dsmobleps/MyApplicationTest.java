/*
 * Checks that Robolectric starts MyApplication from the manifest, so getInstance returns the
 * running application. It also checks that a PersonBean saved through getDbManager comes back from
 * queryPerson with its account and real name.
 */
package com.quateza.dsmobleps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.quateza.bean.PersonBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startsFromTheManifestAndKeepsThePersonItStores() {
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.getInstance());
        PersonBean person = new PersonBean();
        person.setU_account("13800138000");
        person.setU_real_name("张三");
        MyApplication.getDbManager().save(person);

        // queryPerson takes no key, so the check relies on the person just saved being the one
        // returned.
        PersonBean stored = MyApplication.getDbManager().queryPerson();
        assertEquals("13800138000", stored.getU_account());
        assertEquals("张三", stored.getU_real_name());
    }
}
