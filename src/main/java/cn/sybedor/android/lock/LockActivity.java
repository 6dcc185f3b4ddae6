/*
 * Runs a four-box PIN pad that sets, verifies, changes or clears the lock PIN, whose MD5 hash
 * LockUtil stores per account. The "mode" intent extra picks the flow (0 set, 1 unlock, 2 change,
 * 3 close). Each key press goes through DigitClickListener into onDigitInput, which fills the
 * boxes in order; filling the fourth box hands off to verifyAndFinish, handleNewPin or
 * handleOldPin, depending on the mode. A change first checks the old PIN, then switches mode to 0
 * so the set flow (enter twice, compare, save) takes over. A successful flow sets RESULT_OK and
 * finishes.
 */
package cn.sybedor.android.lock;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.sybedor.android.BaseActivity;
import cn.sybedor.android.utils.Md5Util;
import cn.sybedor.res.R;
import cn.sybedor.widget.ActionBar;
import cn.sybedor.widget.ActionMenuEvent;
import cn.sybedor.widget.TitleBarStyle;

public class LockActivity extends BaseActivity {
	/**
	 * 1-based index of the box that takes the next digit. It stays 4 after the last box is filled,
	 * and only clearDigits resets it to 1.
	 */
	private int digitIndex = 1;
	// 0: 设置密码, 1: 解锁, 2: 修改密码, 3: 关闭密码
	private int mode = 0;
	/**
	 * First entry in set mode. Null means the next four digits are the first entry; non-null means
	 * they are the confirmation.
	 */
	private String firstPin = null;

	/**
	 * Binds ten digit keys plus the delete key, which gets -1 so DigitClickListener routes it to
	 * deleteDigit.
	 */
	private void bindKeypad() {
		bindDigitKey(R.id.pin0, 0);
		bindDigitKey(R.id.pin1, 1);
		bindDigitKey(R.id.pin2, 2);
		bindDigitKey(R.id.pin3, 3);
		bindDigitKey(R.id.pin4, 4);
		bindDigitKey(R.id.pin5, 5);
		bindDigitKey(R.id.pin6, 6);
		bindDigitKey(R.id.pin7, 7);
		bindDigitKey(R.id.pin8, 8);
		bindDigitKey(R.id.pin9, 9);
		bindDigitKey(R.id.pin_del, -1);
	}

	/**
	 * The conditions below exclude each other, so at most one prompt is set. For a mode outside
	 * 0-3 the hint stays empty.
	 */
	private void refreshHint() {
		TextView tv = (TextView) findViewById(R.id.code_text);
		tv.setText("");
		if ((mode == 1)
				|| (mode == 3)) {
			tv.setText(getString(R.string.please_input_password));
		}
		if (mode == 0 && firstPin == null) {
			tv.setText(getString(R.string.please_input_new_password));
		}

		if (mode == 0 && firstPin != null) {
			tv.setText(getString(R.string.please_input_new_password_again));
		}
		if (mode == 2) {
			tv.setText(getString(R.string.please_input_old_password));
		}
	}

	/**
	 * Hashes the four boxes and compares the result with the stored hash. When the lock is not
	 * enabled (not logged in, or no hash saved), every PIN is accepted.
	 */
	private boolean isPinCorrect() {
		String pin = readPin();
		String localMd5 = LockUtil.getLockMd5(this);

		if (!LockUtil.isLockEnabled(this))
			return true;
		String md5 = Md5Util.md5(pin);
		return md5.equals(localMd5);
	}

	/**
	 * Shared by unlock and close modes. Close also passes null to saveLockMd5, which removes the
	 * stored hash and so turns the lock off.
	 */
	private void verifyAndFinish() {
		if (isPinCorrect()) {
			if (mode == 3) {
				LockUtil.saveLockMd5(this, null);
				showToast(getString(R.string.close_secret_success));
			}
			setResult(RESULT_OK);
			finish();
		} else {
			clearDigits();
			showToast(getString(R.string.password_error_reinput));
		}
	}

	private void clearDigits() {
		EditText digit1 = (EditText) findViewById(R.id.lock_digit_1);
		EditText digit2 = (EditText) findViewById(R.id.lock_digit_2);
		EditText digit3 = (EditText) findViewById(R.id.lock_digit_3);
		EditText digit4 = (EditText) findViewById(R.id.lock_digit_4);

		digit1.getEditableText().clear();
		digit2.getEditableText().clear();
		digit3.getEditableText().clear();
		digit4.getEditableText().clear();

		digitIndex = 1;
		digit1.requestFocus();
	}

	/**
	 * Clears the box before digitIndex and moves focus and the index back one. For example, after
	 * two digits digitIndex is 3, so box 2 is cleared and the index becomes 2. At index 1 there is
	 * nothing to delete.
	 */
	final void deleteDigit() {
		if (digitIndex != 1) {
			if (digitIndex == 2) {
				EditText digit1 = (EditText) findViewById(R.id.lock_digit_1);
				digit1.getEditableText().clear();
				digitIndex -= 1;
				digit1.requestFocus();
			} else if (digitIndex == 3) {
				EditText digit2 = (EditText) findViewById(R.id.lock_digit_2);
				digit2.getEditableText().clear();
				digitIndex -= 1;
				digit2.requestFocus();
			} else if (digitIndex == 4) {
				EditText digit3 = (EditText) findViewById(R.id.lock_digit_3);
				digit3.getEditableText().clear();
				digitIndex -= 1;
				digit3.requestFocus();
			}
		}
	}

	/**
	 * Concatenates the boxes in order, e.g. 1, 2, 3, 4 gives "1234".
	 */
	private String readPin() {
		EditText digit1 = (EditText) findViewById(R.id.lock_digit_1);
		EditText digit2 = (EditText) findViewById(R.id.lock_digit_2);
		EditText digit3 = (EditText) findViewById(R.id.lock_digit_3);
		EditText digit4 = (EditText) findViewById(R.id.lock_digit_4);

		StringBuilder sb = new StringBuilder();
		sb.append(digit1.getEditableText().toString());
		sb.append(digit2.getEditableText().toString());
		sb.append(digit3.getEditableText().toString());
		sb.append(digit4.getEditableText().toString());

		return sb.toString();
	}

	/**
	 * A correct old PIN switches mode to 0, so the next entries go through handleNewPin. The
	 * intent extra still holds 2, which handleNewPin uses to choose its success message.
	 */
	private void handleOldPin() {
		if (isPinCorrect()) {
			clearDigits();
			mode = 0;
			refreshHint();
		} else {
			clearDigits();
			showToast(getString(R.string.password_error_reinput));
		}
	}

	/**
	 * Needs two matching entries. A mismatch resets firstPin, so the user starts again with a
	 * first entry rather than retrying only the confirmation.
	 */
	private void handleNewPin() {
		String pin = readPin();

		if (firstPin == null) {
			firstPin = pin;
			clearDigits();
			refreshHint();
		} else if (!firstPin.equals(pin)) {
			firstPin = null;
			clearDigits();
			refreshHint();
			showToast(getString(R.string.not_equal_please_reinput));
		} else {
			// saveLockMd5 does nothing when no account preferences are available.
			LockUtil.saveLockMd5(this, Md5Util.md5(pin));
			// mode is 0 by now for a change too (handleOldPin), so the extra tells them apart.
			if (getIntent().getIntExtra("mode", -1) == 2) {
				showToast(getString(R.string.change_password_success));
			} else {
				showToast(getString(R.string.lock_code_on));
			}
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public int getServiceFlags() {
		return 1;
	}

	@Override
	public int getLayoutId() {
		return R.layout.lock_code_screen;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置默认输入窗口不自动弹出
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Disabled boxes cannot be typed into, so digits arrive only through the on-screen keypad.
		disableDigit(R.id.lock_digit_1);
		disableDigit(R.id.lock_digit_2);
		disableDigit(R.id.lock_digit_3);
		disableDigit(R.id.lock_digit_4);

		EditText digit1 = (EditText) findViewById(R.id.lock_digit_1);
		digit1.requestFocus();

		bindKeypad();

		// A missing extra gives -1, which matches no case: no title is set and the hint stays
		// empty.
		mode = getIntent().getIntExtra("mode", -1);
		switch (mode) {
		case 0:
			setTitle(R.string.title_set_secret);
			break;
		case 1:
			setTitle(R.string.title_unlock_screen);
			break;
		case 2:
			setTitle(R.string.reset_password);
			break;
		case 3:
			setTitle(R.string.title_close_secret);
			break;
		}

		refreshHint();
	}

	final void onDigitInput(int digit) {
		if (digitIndex == 1) {
			EditText digit1 = (EditText) findViewById(R.id.lock_digit_1);
			digit1.append(String.valueOf(digit));
			digitIndex += 1;
			EditText digit2 = (EditText) findViewById(R.id.lock_digit_2);
			digit2.requestFocus();
		} else if (digitIndex == 2) {
			EditText digit2 = (EditText) findViewById(R.id.lock_digit_2);
			digit2.append(String.valueOf(digit));
			digitIndex += 1;
			EditText digit3 = (EditText) findViewById(R.id.lock_digit_3);
			digit3.requestFocus();
		} else if (digitIndex == 3) {
			EditText digit3 = (EditText) findViewById(R.id.lock_digit_3);
			digit3.append(String.valueOf(digit));
			digitIndex += 1;
			EditText digit4 = (EditText) findViewById(R.id.lock_digit_4);
			digit4.requestFocus();
		} else if (digitIndex == 4) {
			EditText digit4 = (EditText) findViewById(R.id.lock_digit_4);
			digit4.append(String.valueOf(digit));
			// The order of these checks matters. handleOldPin can set mode to 0, but only after
			// the mode == 0 check has run, so the same digit does not also start handleNewPin with
			// the old PIN as firstPin.
			if ((mode == 1)
					|| (mode == 3)) {
				verifyAndFinish();
			}

			if (mode == 0) {
				handleNewPin();
			}

			if (mode == 2) {
				handleOldPin();
			}
		}
	}

	private void bindDigitKey(int viewId, int digit) {
		findViewById(viewId).setOnClickListener(
				new DigitClickListener(this, digit));
	}

	private void disableDigit(int id) {
		EditText digit = (EditText) findViewById(id);
		digit.setEnabled(false);
	}

	@Override
	public void onBackPressed() {
		// In unlock mode, back opens the home screen instead of finishing, so the lock screen is
		// not closed without the PIN.
		if (mode == 1) {
			// 返回桌面
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
		} else {
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * The title bar's home item behaves like the back key, including the unlock-mode redirect.
	 */
	@Override
	public boolean onHomeSelected(int id) {
		switch (id) {
		case ActionBar.HOME_ITEM:
			onBackPressed();
			break;
		}
		return true;
	}

	@Override
	public boolean onActionMenuClick(ActionMenuEvent event, int index) {
		return false;
	}

	@Override
	protected String getPageName() {
		return "Lock";
	}

	@Override
	public TitleBarStyle getTitleBarStyle() {
		return TitleBarStyle.Back;
	}

	@Override
	protected boolean isLockEnabled() {
		return false;
	}

}
