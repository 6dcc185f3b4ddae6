package cn.sybedor.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwitchTest {

	@Test
	public void aClickTogglesAndReportsTheNewState() {
		final List<Boolean> reported = new ArrayList<Boolean>();
		Switch view = new Switch(RuntimeEnvironment.getApplication(), null);
		view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				reported.add(isChecked);
			}
		});
		view.performClick();
		assertTrue(view.isChecked());
		view.performClick();
		assertEquals("[true, false]", reported.toString());
	}
}
