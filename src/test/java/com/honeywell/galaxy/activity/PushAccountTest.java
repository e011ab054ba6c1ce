/*
 * Each test starts a fresh CloudServer, points the app at it through the "galaxy.cloud.prod"
 * system property and clears the static credentials, session and token in Configuration. That way
 * no login or push token carries over from one test to the next, and tearDown stops the server.
 * Tests work the screens through Screens and read each outcome as the message of the alert that
 * tap waits for. The server's side is checked through cloud.devices, cloud.captchaText and
 * cloud.mailedPassword. The helpers chain: signIn registers and logs in, createPanelAccount makes
 * an account, openList and choose reach its devices screen, and openAddDevice runs the token
 * service.
 */
package com.honeywell.galaxy.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.honeywell.galaxy.Screens;
import com.honeywell.galaxy.communication.GalaxyPanelConstants;
import com.honeywell.galaxy.fcm.GXFirebaseRegistrationService;
import com.honeywell.galaxy.model.Site;
import com.honeywell.galaxy.utils.Configuration;
import com.honeywell.galaxyapp.R;

import host.ShadowFirebaseMessaging;
import host.cloud.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push-alert account through its screens, against the cloud stand-in. The
 * password "Secret1?" makes a '/' in the Base64 of "email:password", as Basic authentication sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAccountTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private CloudServer cloud;

	@Before
	public void setUp() throws Exception {
		Screens.freshDatabase();
		cloud = new CloudServer();
		// Set before any screen opens, so every request the app makes goes to this test's server.
		System.setProperty("galaxy.cloud.prod", cloud.url());
		// These fields are static and outlive a test; clearing them makes each test start logged
		// out and with no push token.
		Configuration.USERNAME = null;
		Configuration.PASSWORD = null;
		Configuration.SESSION_ID = null;
		Configuration.FCM_REG_ID = null;
		// Also static, so it is reset here as well, or one test's value would carry into the next.
		GalaxyPanelConstants.isRefreshCaptcha = false;
	}

	@After
	public void tearDown() {
		// Stopped after each test; setUp starts a new server, so accounts and devices never carry
		// over.
		cloud.stop();
	}

	@Test
	public void theHubsButtonsOpenTheAccountScreensAndPlayServicesAreChecked() {
		GalaxyPushNotificationActivity hub = Screens.open(GalaxyPushNotificationActivity.class);
		// Play services are not usable on this host: the check finds a recoverable error, which the
		// screen tells in a toast, and the screen stays usable.
		assertEquals(app.getString(R.string.play_service_error), ShadowToast.getTextOfLatestToast());

		// started clicks the button and returns the class name of the activity it started.
		assertEquals(GalaxyNewAccountActivity.class.getName(), started(hub, R.id.btnCreate));
		assertEquals(GalaxyManageServiceActivity.class.getName(), started(hub, R.id.btnManage));
		assertEquals(GalaxyForgotPasswordActivity.class.getName(), started(hub, R.id.btnForgotPwd));
		Screens.click(hub, R.id.btnShowMsg);
		// The show-messages button starts no activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void theSideMenusPushItemOpensTheHub() {
		GalaxyAlertsActivity screen = Screens.open(GalaxyAlertsActivity.class);
		ListView menu = (ListView) screen.findViewById(android.R.id.list);
		// Under the header and the add-site and help rows (no sites stored).
		menu.performItemClick(menu.findViewWithTag("push"), 3, 0);
		// Choosing the push row also finishes the current screen.
		assertEquals(GalaxyPushNotificationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aNewAccountIsRegisteredAgainstTheCaptchaShownAndThenLogsIn() {
		GalaxyNewAccountActivity form = openNewAccount();
		Drawable first = captcha(form).getDrawable();
		// The captcha arrives as a bitmap 160 pixels wide.
		assertEquals(160, ((BitmapDrawable) first).getBitmap().getWidth());
		String text = cloud.captchaText();
		Screens.click(form, R.id.refreshIcon);
		// The fetch is asynchronous: the refresh puts in a new drawable object and shows the image
		// again once it arrives.
		Screens.await(() -> captcha(form).getDrawable() != first && captcha(form).getVisibility() == View.VISIBLE);
		// The server now holds a different captcha text, so the refresh fetched a new one.
		assertNotEquals(text, cloud.captchaText());

		text = cloud.captchaText();
		fill(form, "ann@example.com", "Secret1?", "WRONG");
		// All other fields are valid, so only the wrong captcha is refused.
		assertEquals(app.getString(R.string.captcha_error), tap(form, R.id.btnRegister));
		// Copied into a final local so that the lambda can capture it, because text is reassigned.
		String refused = text;
		// After a refusal the form fetches a new captcha and empties the captcha field.
		Screens.await(() -> !refused.equals(cloud.captchaText()) && captcha(form).getVisibility() == View.VISIBLE);
		assertEquals("", text(form, R.id.captchaEdtTxt));

		// Only the captcha is typed again; the other fields keep what fill put there.
		type(form, R.id.captchaEdtTxt, cloud.captchaText());
		assertEquals(app.getString(R.string.register_success), tap(form, R.id.btnRegister));
		// The success alert's centre button returns to the hub.
		Screens.tapAlert(R.id.alert_center);
		assertEquals(GalaxyPushNotificationActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());

		// The new account can log in at once with the password it was registered with.
		Screens.click(loginForm("ann@example.com", "Secret1?"), R.id.btnLogin);
		assertEquals(GalaxyManageAccountActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}

	@Test
	public void theNewAccountFormChecksEachInputInTurn() {
		GalaxyNewAccountActivity form = openNewAccount();
		// Each tap reports only the first failing check, in this order: credentials, email format,
		// password, password rule, verify field, match, captcha.
		assertEquals(app.getString(R.string.email_credentails_error), tap(form, R.id.btnRegister));
		fill(form, "ann@example", "", "");
		assertEquals(app.getString(R.string.email_Invalid), tap(form, R.id.btnRegister));
		type(form, R.id.editEmail, "ann@example.com");
		assertEquals(app.getString(R.string.password_error), tap(form, R.id.btnRegister));
		type(form, R.id.editPassword, "short1");
		// "short1" fails the password rule.
		assertEquals(app.getString(R.string.password_rule), tap(form, R.id.btnRegister));
		type(form, R.id.editPassword, "Secret1?");
		assertEquals(app.getString(R.string.verify_pass_error), tap(form, R.id.btnRegister));
		type(form, R.id.editVerifyPwd, "Secret124");
		assertEquals(app.getString(R.string.pwd_match_error), tap(form, R.id.btnRegister));
		// Case counts: "SECRET1?" does not match "Secret1?".
		type(form, R.id.editVerifyPwd, "SECRET1?");
		assertEquals(app.getString(R.string.pwd_match_error), tap(form, R.id.btnRegister));
		type(form, R.id.editVerifyPwd, "Secret1?");
		// With everything else valid, the empty captcha is the last check left.
		assertEquals(app.getString(R.string.verify_captcha_error), tap(form, R.id.btnRegister));
	}

	@Test
	public void anEmailAlreadyRegisteredIsToldAndGetsANewCaptcha() {
		register("ann@example.com", "Secret1?");
		GalaxyNewAccountActivity form = openNewAccount();
		String text = cloud.captchaText();
		// The password differs and the captcha is right, so only the email is in conflict.
		fill(form, "ann@example.com", "Other1234", text);
		Screens.click(form, R.id.btnRegister);
		// Even with the right captcha, a duplicate email brings a new captcha and an emptied
		// captcha field.
		Screens.await(() -> !text.equals(cloud.captchaText()) && captcha(form).getVisibility() == View.VISIBLE);
		// The duplicate is reported in a toast, not in an alert.
		assertEquals(app.getString(R.string.email_exist), ShadowToast.getTextOfLatestToast());
		assertEquals("", text(form, R.id.captchaEdtTxt));
	}

	@Test
	public void withThePanelAccountTickTheUserAndItsPanelAccountAreCreated() {
		GalaxyNewAccountActivity form = openNewAccount();
		fill(form, "bob@example.com", "Secret1?", cloud.captchaText());
		((CheckBox) form.findViewById(R.id.checkSavePanelCreate)).setChecked(true);
		Screens.click(form, R.id.btnRegister);
		GalaxyAccountDetailsActivity details = Screens.open(Screens.nextStarted());

		// An empty site name is refused first.
		assertEquals(app.getString(R.string.site_name_error), tap(details, R.id.btnOk));
		type(details, R.id.editSitename, "Home");
		Screens.click(details, R.id.btnOk);
		// The account number view appears only once the server has created the account.
		Screens.await(() -> details.findViewById(R.id.textview_account).getVisibility() == View.VISIBLE);
		assertEquals(cloud.url().replace("http://", "").replace("/", ""), text(details, R.id.textview_desIP));
		// A newly made panel account has no devices.
		assertTrue(cloud.devices(text(details, R.id.textview_account)).isEmpty());
		assertEquals(app.getString(R.string.site_new) + " Home.", text(details, R.id.textview_sitename));
		// A second tap on OK goes back to the hub.
		assertEquals(GalaxyPushNotificationActivity.class.getName(), started(details, R.id.btnOk));

		Screens.click(loginForm("bob@example.com", "Secret1?"), R.id.btnLogin);
		assertEquals(GalaxyManageAccountActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}

	@Test
	public void theRegisterServiceLoginLeadsToTheNewAccountForm() {
		register("ann@example.com", "Secret1?");
		GalaxyRegisterServiceActivity login = Screens.open(GalaxyRegisterServiceActivity.class);
		// Empty fields are refused with credentails_error.
		assertEquals(app.getString(R.string.credentails_error), tap(login, R.id.btnLogin));
		type(login, R.id.editUsername, "ann@example.com");
		type(login, R.id.editPassword, "Secret999");
		// A wrong password reads activate_acc.
		assertEquals(app.getString(R.string.activate_acc), tap(login, R.id.btnLogin));
		type(login, R.id.editPassword, "Secret1?");
		Screens.click(login, R.id.btnLogin);
		// A good login here leads to the new-account form and keeps the username in the static
		// Configuration.USERNAME.
		assertEquals(GalaxyNewAccountActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		assertEquals("ann@example.com", Configuration.USERNAME);
	}

	@Test
	public void aWrongPasswordIsRefusedAndTheRightOneOpensTheAccountMenu() {
		register("ann@example.com", "Secret1?");
		// bob's password is the one tried first for ann, which shows that passwords are checked
		// per user.
		register("bob@example.com", "Secret456");
		GalaxyManageServiceActivity login = loginForm("ann@example.com", "Secret456");
		assertEquals(app.getString(R.string.activate_acc), tap(login, R.id.btnLogin));
		type(login, R.id.editPassword, "Secret1?");
		Screens.click(login, R.id.btnLogin);
		Intent menu = Screens.nextStarted();
		// The account menu gets the email as the "Email" extra, and a session id is kept
		// statically for later requests.
		assertEquals("ann@example.com", menu.getStringExtra("Email"));
		assertTrue(Configuration.SESSION_ID != null);

		GalaxyManageAccountActivity account = Screens.open(menu);
		assertEquals(GalaxyAccountDetailsActivity.class.getName(), started(account, R.id.btnCreatePanel));
		assertEquals(GalaxyManageSiteListActivity.class.getName(), started(account, R.id.btnManage));
		Screens.click(account, R.id.btnChangePwd);
		// The change-password screen gets the same email passed on.
		assertEquals("ann@example.com", shadowOf(app).getNextStartedActivity().getStringExtra("Email"));
	}

	@Test
	public void aResetPasswordLogsInToChangePasswordAfterwhichOnlyTheNewOneWorks() {
		register("ann@example.com", "Secret1?");
		GalaxyForgotPasswordActivity forgot = Screens.open(GalaxyForgotPasswordActivity.class);
		// An address without a dot in its domain fails the format check.
		type(forgot, R.id.editEmail, "ann@example");
		assertEquals(app.getString(R.string.email_Invalid), tap(forgot, R.id.btnReset));
		type(forgot, R.id.editEmail, "nobody@example.com");
		// An address the server does not know is refused with wrong_email.
		assertEquals(app.getString(R.string.wrong_email), tap(forgot, R.id.btnReset));
		type(forgot, R.id.editEmail, "ann@example.com");
		assertEquals(app.getString(R.string.reset_success), tap(forgot, R.id.btnReset));
		Screens.tapAlert(R.id.alert_center);
		assertTrue(forgot.isFinishing());

		// The server keeps the password it mailed; after the reset, the old password stops
		// working.
		String mailed = cloud.mailedPassword("ann@example.com");
		assertEquals(app.getString(R.string.activate_acc), tap(loginForm("ann@example.com", "Secret1?"), R.id.btnLogin));
		Screens.click(loginForm("ann@example.com", mailed), R.id.btnLogin);
		// Logging in with the mailed password leads to the change-password screen, with the
		// current-password field already holding it.
		GalaxyChangePasswordActivity change = Screens.open(Screens.nextStarted());
		assertEquals(mailed, text(change, R.id.edtCurpwd));

		assertEquals(app.getString(R.string.new_pass_error), tap(change, R.id.btnChange));
		type(change, R.id.editNewpwd, mailed);
		type(change, R.id.editVerifyPwd, mailed);
		// A new password equal to the current one is refused.
		assertEquals(app.getString(R.string.same_pwd_error), tap(change, R.id.btnChange));
		type(change, R.id.editNewpwd, "Newpass123");
		type(change, R.id.editVerifyPwd, "NEWPASS123");
		assertEquals(app.getString(R.string.pwd_match_error), tap(change, R.id.btnChange));
		type(change, R.id.editVerifyPwd, "Newpass123");
		type(change, R.id.edtCurpwd, "Wrongpass1");
		// A wrong current password is caught only by the server, whose refusal reads
		// processing_error.
		assertEquals(app.getString(R.string.processing_error), tap(change, R.id.btnChange));
		type(change, R.id.edtCurpwd, mailed);
		assertEquals(app.getString(R.string.change_success), tap(change, R.id.btnChange));
		Screens.tapAlert(R.id.alert_center);
		assertEquals(GalaxyPushNotificationActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());

		// After the change the mailed password fails too, and only the new one logs in.
		assertEquals(app.getString(R.string.activate_acc), tap(loginForm("ann@example.com", mailed), R.id.btnLogin));
		Screens.click(loginForm("ann@example.com", "Newpass123"), R.id.btnLogin);
		assertEquals(GalaxyManageAccountActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}

	@Test
	public void panelAccountsAreCreatedOncePerNameListedAndChosen() {
		signIn("ann@example.com", "Secret1?");
		// createPanelAccount returns the new account's number as shown on screen.
		String home = createPanelAccount("Home");
		GalaxyAccountDetailsActivity again = Screens.open(GalaxyAccountDetailsActivity.class);
		type(again, R.id.editSitename, "Home");
		// A second account with the same name for the same user is refused.
		assertEquals(app.getString(R.string.acc_exist), tap(again, R.id.btnOk));

		// An expired session logs in again with the stored credentials.
		Configuration.SESSION_ID = "expired";
		GalaxyManageSiteListActivity list = openList();
		assertEquals(1, rows(list).getCount());
		// OK with no row chosen asks for a selection.
		assertEquals(app.getString(R.string.sel_account), tap(list, R.id.btnOk));
		String shop = createPanelAccount("Shop");
		// Refreshes the list, lets a second of delayed work run, then waits until the new account
		// has arrived.
		list.onRefresh();
		Screens.idle(1000);
		Screens.await(() -> rows(list).getAdapter().getCount() == 2);
		// Row 1 is the newer account; each row's Site carries the account's name and number.
		Site row = (Site) rows(list).getAdapter().getItem(1);
		assertEquals("Shop", row.getName());
		assertEquals(shop, row.getAccNo());
		assertNotEquals(home, shop);

		// choose passes on the account number and that account's device list, empty here.
		Intent devices = choose(list, 1);
		assertEquals(shop, devices.getStringExtra("accountNumber"));
		assertTrue(devices.getParcelableArrayListExtra("deviceList").isEmpty());

		// A user with no panel accounts is told no_account_found.
		signIn("bob@example.com", "Secret456");
		Screens.open(GalaxyManageSiteListActivity.class);
		Screens.await(() -> Screens.alert() != null);
		assertEquals(app.getString(R.string.no_account_found), Screens.alert());
	}

	@Test
	public void thisPhoneIsAddedOnceToEachAccountWithTheTokenOfItsInstall() {
		signIn("ann@example.com", "Secret1?");
		String home = createPanelAccount("Home");
		String shop = createPanelAccount("Shop");
		List<String> broadcast = new ArrayList<>();
		// Records each token announced on "RegistrationSuccess", the action the token service
		// broadcasts.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcast.add(intent.getStringExtra("token"));
			}
		}, new IntentFilter("RegistrationSuccess"));

		GalaxyManageInfoActivity info = Screens.open(choose(openList(), 0));
		// No devices yet, so remove reports none added.
		assertEquals(app.getString(R.string.no_dev_added), tap(info, R.id.btnRemove));
		GalaxyAddDeviceActivity add = openAddDevice(info);
		String token = Configuration.FCM_REG_ID;
		// Opening add-device ran the token service once, and the token it broadcast is the one
		// stored.
		assertEquals(List.of(token), broadcast);
		// An empty device name is refused.
		assertEquals(app.getString(R.string.device_error), tap(add, R.id.btnRegister));
		assertEquals("Device Phone has been registered for push notifications.", addDevice(add, "Phone"));
		// A second name from the same phone is refused, and the server keeps only "Phone".
		assertEquals(app.getString(R.string.acc_subscribe_alert), addDevice(add, "Phone two"));
		assertEquals(Map.of("Phone", token), cloud.devices(home));

		info = Screens.open(choose(openList(), 1));
		// The same phone may still join the second account.
		addDevice(openAddDevice(info), "Phone");
		// A new install has a new token, so the tablet counts as another device.
		newInstall();
		addDevice(openAddDevice(info), "Tablet");
		assertNotEquals(token, Configuration.FCM_REG_ID);
		assertEquals(Map.of("Phone", token, "Tablet", Configuration.FCM_REG_ID), cloud.devices(shop));
		// Adding to the second account leaves the first untouched.
		assertEquals(Map.of("Phone", token), cloud.devices(home));
	}

	@Test
	public void aClosedAddDeviceScreenNoLongerHearsTheTokenService() {
		// The add-device screen is closed with back before another screen opens; a late token
		// broadcast must then go unheard.
		Screens.open(GalaxyAddDeviceActivity.class).onBackPressed();
		Screens.open(GalaxyPushNotificationActivity.class);
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("RegistrationSuccess").putExtra("token", "late"));
		Screens.idle(0);
		// The token stays null, so nothing still listening took the late broadcast.
		assertNull(Configuration.FCM_REG_ID);
	}

	@Test
	@Config(shadows = OfflineFirebaseMessaging.class)
	public void aFailedTokenRequestIsToldToTheListeners() {
		List<String> heard = new ArrayList<>();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getAction());
			}
		}, new IntentFilter("RegistrationError"));
		// Starts the token service directly, without a screen.
		Robolectric.buildService(GXFirebaseRegistrationService.class).create().startCommand(0, 1);
		Screens.idle(0);
		assertEquals(List.of("RegistrationError"), heard);
	}

	/** The token service without a network: the token request fails. */
	@Implements(FirebaseMessaging.class)
	public static class OfflineFirebaseMessaging extends ShadowFirebaseMessaging {
		@Implementation
		@Override
		protected Task<String> getToken() {
			// A failed task makes the service take its failure branch, which must broadcast
			// "RegistrationError".
			return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
		}
	}

	@Test
	public void someDevicesOrAllAreRemovedAndTheServerFollows() {
		signIn("ann@example.com", "Secret1?");
		String home = createPanelAccount("Home");
		String shop = createPanelAccount("Shop");
		// The shop (row 1) gets the phone; home (row 0) gets the phone, the tablet and the laptop,
		// each with its own install's token.
		addDevice(openAddDevice(Screens.open(choose(openList(), 1))), "Phone");
		GalaxyManageInfoActivity info = Screens.open(choose(openList(), 0));
		addDevice(openAddDevice(info), "Phone");
		for (String name : new String[] {"Tablet", "Laptop"}) {
			newInstall();
			addDevice(openAddDevice(info), name);
		}

		info = Screens.open(choose(openList(), 0));
		Screens.click(info, R.id.btnRemove);
		Intent removeIntent = shadowOf(app).getNextStartedActivity();
		// Both screens open from the same intent; the second keeps a list read before the first
		// removes anything.
		GalaxyRemoveDeviceActivity remove = Screens.open(removeIntent);
		GalaxyRemoveDeviceActivity stale = Screens.open(removeIntent);
		// Remove with nothing ticked is refused.
		assertEquals(app.getString(R.string.device_sel_error), tap(remove, R.id.btnRemove));
		ListView devices = (ListView) remove.findViewById(R.id.deviceList);
		assertEquals(3, devices.getCount());
		// Ticks row 0, the phone.
		devices.getChildAt(0).performClick();
		assertEquals(app.getString(R.string.remove_success), tap(remove, R.id.btnRemove));
		// Only the phone went; the tablet and laptop remain in the order they were added.
		assertEquals(List.of("Tablet", "Laptop"), new ArrayList<>(cloud.devices(home).keySet()));

		// A list read before that removal: the phone is gone already, the tablet goes now.
		devices = (ListView) stale.findViewById(R.id.deviceList);
		devices.getChildAt(0).performClick();
		// The stale list still shows the phone and the tablet; the tablet goes, and the phone,
		// already gone, brings invalid_dev.
		devices.getChildAt(1).performClick();
		assertEquals(app.getString(R.string.invalid_dev), tap(stale, R.id.btnRemove));
		assertEquals(List.of("Laptop"), new ArrayList<>(cloud.devices(home).keySet()));

		// Remove-all asks for confirmation first.
		Screens.click(info, R.id.btnRemoveAll);
		assertEquals(app.getString(R.string.remove_all_alert), Screens.alert());
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.alert_positive).performClick();
		// Waits for the result alert, a new dialog that replaces the confirmation.
		Screens.await(() -> ShadowDialog.getLatestDialog() != confirm && Screens.alert() != null);
		assertEquals(app.getString(R.string.remove_all_success), Screens.alert());
		assertTrue(cloud.devices(home).isEmpty());
		// Remove-all clears only this account; the shop keeps its phone.
		assertEquals(Set.of("Phone"), cloud.devices(shop).keySet());
		// With none left, remove-all reports none added instead of asking.
		assertEquals(app.getString(R.string.no_dev_added), tap(info, R.id.btnRemoveAll));
	}

	/** Registers a user through the new-account form, reading its captcha. */
	private void register(String email, String password) {
		GalaxyNewAccountActivity form = openNewAccount();
		// The captcha text is read from the server, which matches the one shown because
		// openNewAccount waited for it.
		fill(form, email, password, cloud.captchaText());
		assertEquals(app.getString(R.string.register_success), tap(form, R.id.btnRegister));
	}

	/** The new-account form, once its captcha shows. */
	private GalaxyNewAccountActivity openNewAccount() {
		GalaxyNewAccountActivity form = Screens.open(GalaxyNewAccountActivity.class);
		// Waits for both the shown view and its image, since fill reads the server's current
		// captcha text, which must be the one on screen.
		Screens.await(() -> captcha(form).getVisibility() == View.VISIBLE && captcha(form).getDrawable() != null);
		return form;
	}

	/** Registers and logs in through the screens, so the session is held. */
	private void signIn(String email, String password) {
		register(email, password);
		Screens.click(loginForm(email, password), R.id.btnLogin);
		// Login must reach the account menu; the static session then serves the later screens.
		assertEquals(GalaxyManageAccountActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}

	/** Creates a panel account as the account menu's create button does; returns its number. */
	private static String createPanelAccount(String name) {
		GalaxyAccountDetailsActivity details = Screens.open(GalaxyAccountDetailsActivity.class);
		type(details, R.id.editSitename, name);
		Screens.click(details, R.id.btnOk);
		// The account number appears only once the server has answered.
		Screens.await(() -> details.findViewById(R.id.textview_account).getVisibility() == View.VISIBLE);
		return text(details, R.id.textview_account);
	}

	/** The panel account list, once the server's list is in. */
	private static GalaxyManageSiteListActivity openList() {
		GalaxyManageSiteListActivity list = Screens.open(GalaxyManageSiteListActivity.class);
		// The list comes from the server asynchronously, so this waits for rows; openList
		// therefore needs at least one account to exist.
		Screens.await(() -> rows(list).getAdapter() != null && rows(list).getAdapter().getCount() > 0);
		return list;
	}

	private static ListView rows(GalaxyManageSiteListActivity list) {
		return (ListView) list.findViewById(R.id.deviceList);
	}

	/** Selects a row of the panel account list and taps OK: the devices screen's intent. */
	private Intent choose(GalaxyManageSiteListActivity list, int row) {
		// Clicking the row selects it before OK is tapped.
		rows(list).performItemClick(rows(list).getChildAt(row), row, 0);
		Screens.click(list, R.id.btnOk);
		// Returns the intent and not an opened screen, so callers can check its extras first.
		return shadowOf(app).getNextStartedActivity();
	}

	/** Opens the add-device screen from the devices screen; the token service it starts runs. */
	private GalaxyAddDeviceActivity openAddDevice(GalaxyManageInfoActivity info) {
		Screens.click(info, R.id.btnAddDevice);
		GalaxyAddDeviceActivity add = Screens.open(shadowOf(app).getNextStartedActivity());
		// Robolectric only records started services, so the token service the screen asked for is
		// built and run here with that intent; when none was asked for, the token is left as it
		// is.
		Intent service = shadowOf(app).getNextStartedService();
		if (service != null) {
			Robolectric.buildService(GXFirebaseRegistrationService.class, service).create().startCommand(0, 1);
			Screens.await(() -> Configuration.FCM_REG_ID != null);
		}
		return add;
	}

	/** Clears the app's data, as another install of the app: its push token is a new one. */
	private void newInstall() {
		// Clears the preferences that ShadowFirebaseMessaging keeps its token in; the asserts that
		// follow show the next token differs.
		app.getSharedPreferences(ShadowFirebaseMessaging.PREFERENCES, 0).edit().clear().commit();
		// Also cleared, so that openAddDevice waits for the new install's token.
		Configuration.FCM_REG_ID = null;
	}

	private static String addDevice(GalaxyAddDeviceActivity add, String name) {
		type(add, R.id.editDevname, name);
		return tap(add, R.id.btnRegister);
	}

	private static void fill(Activity form, String email, String password, String captcha) {
		type(form, R.id.editEmail, email);
		type(form, R.id.editPassword, password);
		// The verify field always gets the same password.
		type(form, R.id.editVerifyPwd, password);
		type(form, R.id.captchaEdtTxt, captcha);
	}

	private static GalaxyManageServiceActivity loginForm(String email, String password) {
		GalaxyManageServiceActivity login = Screens.open(GalaxyManageServiceActivity.class);
		type(login, R.id.editEmail, email);
		type(login, R.id.editPassword, password);
		// Fills in the fields without tapping, so each test chooses tap or click.
		return login;
	}

	private String started(Activity screen, int button) {
		Screens.click(screen, button);
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	private static ImageView captcha(Activity form) {
		return (ImageView) form.findViewById(R.id.captchaTxt);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Taps a button and returns the message of the alert it leads to, once a reply is in. */
	static String tap(Activity screen, int button) {
		// Remembers the latest dialog so the wait is for a new one, not an alert left by an
		// earlier tap.
		Dialog before = ShadowDialog.getLatestDialog();
		Screens.click(screen, button);
		Screens.await(() -> ShadowDialog.getLatestDialog() != before && Screens.alert() != null);
		return Screens.alert();
	}
}
