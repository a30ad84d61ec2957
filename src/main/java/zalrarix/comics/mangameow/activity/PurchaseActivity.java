package zalrarix.comics.mangameow.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import billing.BillingClient;
import zalrarix.comics.mangameow.R;
import zalrarix.comics.mangameow.util.Def;
import zalrarix.comics.mangameow.util.Util;

/**
 * Offers the full version. The buy button asks the billing service; HAS_USER_PAID is written true
 * only when it answers paid, otherwise the screen says the purchase did not go through.
 */
public class PurchaseActivity extends BaseActivity {
	private static final String KEY_HAS_USER_PAID = "HAS_USER_PAID";

	private Toolbar mToolbar;
	private TextView tvStatus;
	private Button btnBuyNow;
	private SharedPreferences sharedPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase);
		Util.startFlurryAgent(this);
		sharedPreferences = getSharedPreferences(Def.SHARE_REF_NAME, Context.MODE_PRIVATE);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		setTitle(R.string.menu_purchase);
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
		addLeftMenu(this, mToolbar);

		tvStatus = (TextView) findViewById(R.id.tvStatus);
		btnBuyNow = (Button) findViewById(R.id.btnBuyNow);
		btnBuyNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buyFullVersion();
			}
		});

		if (sharedPreferences.getBoolean(KEY_HAS_USER_PAID, false)) {
			showPaid();
		}
	}

	private void buyFullVersion() {
		if (BillingClient.purchaseFullVersion()) {
			sharedPreferences.edit().putBoolean(KEY_HAS_USER_PAID, true).commit();
			showPaid();
		} else {
			tvStatus.setText(R.string.purchase_not_completed);
			tvStatus.setVisibility(View.VISIBLE);
		}
	}

	private void showPaid() {
		tvStatus.setText(R.string.purchase_completed);
		tvStatus.setVisibility(View.VISIBLE);
		btnBuyNow.setEnabled(false);
	}

	@Override
	protected void onDestroy() {
		Util.endFlurryAgent(this);
		super.onDestroy();
	}

	@Override
	protected int getCurrentTitleActivity() {
		return R.string.menu_purchase;
	}
}
