/*
 * Checks that the bean descriptor the Introspector returns for CaissaPlayer names that class, both
 * as the Class object and by its short name.
 */
package MelvaTor.Games.Caissa;

import static org.junit.Assert.assertEquals;

import java.beans.BeanInfo;
import java.beans.Introspector;
import org.junit.Test;

public class CaissaPlayerBeanInfoTest {

    @Test
    public void beanInfoDescribesTheCaissaPlayer() throws Exception {
        BeanInfo info = Introspector.getBeanInfo(CaissaPlayer.class);
        assertEquals(CaissaPlayer.class, info.getBeanDescriptor().getBeanClass());
        assertEquals("CaissaPlayer", info.getBeanDescriptor().getName());
    }
}
