/*
 * Base screen that asks the application to show the pending update prompt each time one is
 * created.
 */
package pipi.weightlimit;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**添加版本更新*/
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeightlimitApp.showUpdateDialog(this);
	}
}
