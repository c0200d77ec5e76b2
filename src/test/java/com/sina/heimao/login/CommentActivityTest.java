package com.sina.heimao.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.heimao.R;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    /** 记下渲染完成的页面 */
    public static class Page extends CommentActivity {
        boolean rendered;

        @Override
        public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
            super.onRenderSuccess(instance, width, height);
            rendered = true;
        }
    }

    @Test
    public void weexPageIsRenderedIntoTheLayout() {
        Page page = Robolectric.buildActivity(Page.class).setup().get();
        ShadowLooper.idleMainLooper();

        LinearLayout root = page.findViewById(R.id.linerroot);
        assertEquals(1, root.getChildCount());
        assertEquals("3333", ((TextView) root.getChildAt(0)).getText().toString());
        assertTrue(page.rendered);
    }
}
