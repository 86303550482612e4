/*
 * Builds a vertical screen in code with two buttons and a status line, then creates and
 * initializes one SDK object for the activity. A login click calls sdk.login with the activity
 * itself as the result listener. The login callbacks and a logout click all end in show.
 * onActivityResult and onDestroy are passed on to the SDK unchanged.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import vn.belretro.openidsdk.App360IDSDK;
import vn.belretro.openidsdk.App360IdSdkError;
import vn.belretro.openidsdk.entity.App360User;

/**
 * A short host app: it logs its user in and out through the SDK and shows the result.
 */
public class ExampleActivity extends Activity implements View.OnClickListener,
		App360IDSDK.App360IDSDKListener {
	private App360IDSDK sdk;
	/**
	 * Package-private so a runner in the same package can click the buttons and read the status.
	 */
	Button login;
	Button logout;
	TextView status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sdk = new App360IDSDK(this);
		sdk.initialize("example-app", "example-secret");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		login = addButton(layout, "Log in");
		logout = addButton(layout, "Log out");
		status = new TextView(this);
		layout.addView(status);
		setContentView(layout);
		// Must come after sdk and status are set, because show reads both.
		show("signed out");
	}

	private Button addButton(LinearLayout layout, String text) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(this);
		layout.addView(button);
		return button;
	}

	private void show(String text) {
		status.setText("SDK " + sdk.getSDKVersion() + ": " + text);
	}

	@Override
	public void onClick(View view) {
		// Only the two buttons get this listener, so any view other than login is the logout
		// button.
		if (view == login) {
			sdk.login("openid", true, this);
		} else {
			sdk.logout();
			show("signed out");
		}
	}

	@Override
	public void onSuccess(App360User user) {
		show("id " + user.getId() + ", name " + user.getName() + ", email " + user.getEmail());
	}

	@Override
	public void onFail(App360IdSdkError error) {
		show("failed: " + error.getErrorCode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		sdk.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		sdk.onDestroy();
		super.onDestroy();
	}
}
