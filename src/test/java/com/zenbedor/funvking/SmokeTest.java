package com.zenbedor.funvking;
import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test public void appName() {
    assertEquals("腐次元", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    assertNotNull(android.support.v4.app.Fragment.class);
  }
}
