/*
 * Lets the user pick a start place and an end place through SearchKeyActivity, then returns both
 * with their straight-line distance to the caller. Each pick comes back through onActivityResult
 * and fills start or end. Once both are set, returnRoute builds the result intent and closes this
 * screen.
 */
package com.bridanor.app.activity.map;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridanor.common.base.BaseActivity;
import com.bridanor.common.custom.GApplication;
import com.bridanor.hybrid.R;

/**
 * 路线规划：选起点与终点（SearchKeyActivity），两者都选好后把两地与直线距离（米）返回给页面
 * （WebViewHelper.retMapLineData）。
 */
public class RoutePlanActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Both fields use this one request code; the result code, not the request code, tells start
	 * from end.
	 */
	private static final int REQUEST_PLACE = 1;

	private TextView tvStart, tvEnd;
	private Bundle start, end;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_routeplan);
		setTitleBackButtonVisible(true);
		setBarTitle("路线规划");
		tvStart = (TextView) findViewById(R.id.start);
		tvEnd = (TextView) findViewById(R.id.end);
		tvStart.setOnClickListener(this);
		tvEnd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The title extra is the only thing sent to the search screen about which place is being
		// picked.
		Intent intent = new Intent(this, SearchKeyActivity.class);
		intent.putExtra("title", v.getId() == R.id.start ? "起点" : "终点");
		startActivityForResult(intent, REQUEST_PLACE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PLACE || data == null) {
			return;
		}
		// The slot is chosen by resultCode alone, so the field that was clicked does not decide
		// which Bundle is replaced. Any other result code changes nothing.
		if (resultCode == SearchKeyActivity.ST_RESULT_CODE) {
			start = data.getExtras();
			tvStart.setText(start.getString("addrname"));
		} else if (resultCode == SearchKeyActivity.EN_RESULT_CODE) {
			end = data.getExtras();
			tvEnd.setText(end.getString("addrname"));
		}
		// After both places are set, any further pick replaces one of them and returns at once.
		if (start != null && end != null) {
			returnRoute();
		}
	}

	private void returnRoute() {
		float[] meters = new float[1];
		// Coordinates arrive as strings in the Bundles and are parsed here. distanceBetween writes
		// the distance in meters into index 0.
		Location.distanceBetween(Double.parseDouble(start.getString("latitude")),
				Double.parseDouble(start.getString("longitude")), Double.parseDouble(end.getString("latitude")),
				Double.parseDouble(end.getString("longitude")), meters);
		Intent result = new Intent();
		result.putExtra("addr1name", start.getString("addrname"));
		result.putExtra("addr1city", start.getString("addrcity"));
		result.putExtra("latitude1", start.getString("latitude"));
		result.putExtra("longitude1", start.getString("longitude"));
		result.putExtra("addr2name", end.getString("addrname"));
		result.putExtra("addr2city", end.getString("addrcity"));
		result.putExtra("latitude2", end.getString("latitude"));
		result.putExtra("longitude2", end.getString("longitude"));
		// Rounded to whole meters and sent as a string, so 1234.6 gives "1235".
		result.putExtra("addrdistance", String.valueOf(Math.round(meters[0])));
		setResult(RESULT_OK, result);
		// Closing is left to GApplication.removeActivity, after the result has been set.
		GApplication.getInstance().removeActivity(this);
	}
}
