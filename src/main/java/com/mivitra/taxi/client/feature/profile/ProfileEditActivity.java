/*
 * Lets a passenger edit name, email, gender, birth date, address, country, default tip and avatar,
 * then sends them as an "editProfile" socket request. onCreate fills the form from intent extras
 * and a ProfileModel. It also starts a background task that loads countries from an asset and
 * preselects one guessed from the device. The screen switches between the form and a searchable
 * country list by toggling views and menu items. The avatar goes through a permission check, then
 * the camera or picker, then a crop step, and ends as a Base64 PNG in avatarData. Saving validates
 * the fields and sends the request; the reply arrives through an event subscriber, which stores
 * the session data and either continues the sign-in flow or returns RESULT_OK.
 */
package com.mivitra.taxi.client.feature.profile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.control.RoundedImageView;
import com.mivitra.taxi.client.feature.referral.ReferralActivity;
import com.mivitra.xcar.R;
import com.squareup.otto.Subscribe;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;

import org.json.JSONObject;

import net.iharder.Base64;
import unnamed.DateFormatter;
import unnamed.EmailValidator;
import unnamed.MessageDialogs;
import unnamed.JsonRequests;
import unnamed.CountryAdapter;
import unnamed.LocationPermissionUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.appevents.AppEventsLogger;
import unnamed.BaseActivity;
import unnamed.SocketRequest;
import unnamed.DeviceDbHelper;
import unnamed.SessionManager;
import unnamed.Country;
import unnamed.ProfileModel;
import unnamed.SessionData;
import unnamed.ProfileResponseEvent;

/**
 * Implements the search view callbacks so the action-bar search box can filter the country list.
 */
public class ProfileEditActivity extends BaseActivity implements SearchView.OnCloseListener, SearchView.OnQueryTextListener
{
	/**
	 * Request codes: 103 tags the runtime permission request, 3 the camera capture, 5 the gallery
	 * pick, and 4 the crop step that both of those feed into; onActivityResult and
	 * onRequestPermissionsResult switch on them.
	 */
	private final int requestPermissionCode = 103;
	private final int captureRequestCode = 3;
	private final int cropRequestCode = 4;
	private final int pickRequestCode = 5;
	/**
	 * Value of the "from" extra; "FROM_SIGNIN" hides Up, prefills the tip and makes a successful
	 * save go on to the next screen instead of returning.
	 */
	private String fromScreen;
	/**
	 * Birth date as MM/dd/yyyy once the user presses Set, or whatever ProfileModel.getDob
	 * supplied; it seeds the date picker.
	 */
	private String birthDate;
	/**
	 * Chosen country, set by a list tap or, when still null after loading, by the device-based
	 * guess in loadCountries.
	 */
	private Country selectedCountry;

	/**
	 * Output file the camera writes to; kept so onActivityResult can hand the same Uri to the crop
	 * step.
	 */
	private Uri captureUri;
	/**
	 * Permissions asked for in the last openAvatarSource call; onRequestPermissionsResult checks
	 * the grants against this list.
	 */
	private ArrayList<String> pendingPermissions;
	private ArrayList<Country> countries;

	/**
	 * Source request code waiting on a permission grant, or -1 when none is pending, so the avatar
	 * flow can resume where it stopped.
	 */
	private int pendingRequestCode;

	@Inject
	ActionBar actionBar;

	@BindView(R.id.llCountryList)
	LinearLayout llCountryList;

	@BindView(R.id.listCountryView)
	ListView listCountryView;

	@BindView(R.id.scProfile)
	ScrollView scProfile;

	@BindView(R.id.tvFullName)
	TextView tvFullName;

	@BindView(R.id.tvTitleEmail)
	TextView tvTitleEmail;

	@BindView(R.id.tvTitleGender)
	TextView tvTitleGender;

	@BindView(R.id.tvEmailProfile)
	EditText mEditTextEmail;

	@BindView(R.id.tvGenderProfile)
	TextView tvGenderProfile;

	@BindView(R.id.tvFirstName)
	EditText mEditTextFirstName;

	@BindView(R.id.tvLastName)
	EditText mEditTextLastName;

	@BindView(R.id.imAvatarProfile)
	RoundedImageView mAvatarProfile;

	@BindView(R.id.progressAvatar)
	View mProgressAvatar;

	@BindView(R.id.tvStreetProfile)
	EditText mEditTextStreet;

	@BindView(R.id.tvCityProfile)
	EditText mEditTextCity;

	@BindView(R.id.tvStateProfile)
	EditText mEditTextState;

	@BindView(R.id.tvZipcodeProfile)
	EditText mEditTextZipCode;

	@BindView(R.id.tvCountryProfile)
	TextView mEditTextCountry;

	@BindView(R.id.tvDOBProfileEdit)
	TextView mEditTextDOB;

	@BindView(R.id.tvTipDefault)
	EditText mEditTextTip;

	/**
	 * Kept from onCreateOptionsMenu so list mode and form mode can toggle the search and save
	 * items; it is null until the menu exists, hence the null checks.
	 */
	private Menu optionsMenu;

	public ProfileEditActivity()
	{
		// Sets up the fields declared near the end of the class; the list listener stores the
		// tapped country, shows its name and switches back to the form.
		countriesByCode = new SparseArray<>();
		phoneUtil = PhoneNumberUtil.getInstance();
		countryClickListener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				selectedCountry = (Country) listCountryView.getItemAtPosition(position);
				if (selectedCountry != null)
				{
					mEditTextCountry.setText(selectedCountry.getName());
				}
				closeCountryList();
			}
		};
		// Defaults until onCreate reads the session flags: email required, gender optional, no new
		// avatar.
		emailOptional = false;
		genderRequired = false;
		avatarData = "";
		pendingRequestCode = -1;
	}

	@OnClick(R.id.tvGenderProfile)
	void onGenderClick()
	{
		MessageDialogs.getBuilder(this)
				.setItems(R.array.gender, (dialog, which) -> onGenderSelected(dialog, which))
				.setPositiveButton(R.string.cancel, (dialog, which) -> cancelGenderDialog(dialog, which))
		.create().show();
	}

	private void onGenderSelected(DialogInterface dialogInterface, int which)
	{
		setGenderText(which);
	}

	private static void cancelGenderDialog(DialogInterface dialogInterface, int which)
	{
		dialogInterface.cancel();
	}

	/**
	 * Index 0 to 2 shows that entry of R.array.gender; any other index clears the field.
	 */
	private void setGenderText(int index) {
		switch (index) {
			case 0:
				tvGenderProfile.setText(getResources().getStringArray(R.array.gender)[0]);
				break;
			case 1:
				tvGenderProfile.setText(getResources().getStringArray(R.array.gender)[1]);
				break;
			case 2:
				tvGenderProfile.setText(getResources().getStringArray(R.array.gender)[2]);
				break;
			default:
				tvGenderProfile.setText("");
		}
	}

	/**
	 * Reverse of setGenderText: compares the trimmed field text with each gender label and returns
	 * its index, so the label of entry 1 gives 1 and empty or unknown text gives -1, which is what
	 * gets sent as gender.
	 */
	int getGenderIndex() {
		if (tvGenderProfile.getText().toString().trim().equals(getResources().getStringArray(R.array.gender)[0])) {
			return 0;
		} else if (tvGenderProfile.getText().toString().trim().equals(getResources().getStringArray(R.array.gender)[1])) {
			return 1;
		} else if (tvGenderProfile.getText().toString().trim().equals(getResources().getStringArray(R.array.gender)[2])) {
			return 2;
		} else {
			return -1;
		}
	}

	/**
	 * Returns the label for index 0 to 2 and an empty string for any other value, so an
	 * out-of-range gender leaves the field blank.
	 */
	String getGenderLabel(int index) {
		String gender = "";
		if (index == 1 || index == 0 || index == 2) {
			gender = getResources().getStringArray(R.array.gender)[index];
		}
		return gender;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Makes the fields editable and hides the phone row before they are filled from the
		// intent.
		enableFields();
		Intent intent = getIntent();
		if (intent != null)
		{
			//update from profile
			fromScreen = intent.getStringExtra("from");

			// Each profile value is copied only when non-empty, so blank values keep the layout
			// defaults; a gender of -1 means none was set.
			ProfileModel profileModel = (ProfileModel) intent.getSerializableExtra("profile_model");
			if (profileModel != null) {
				if (!TextUtils.isEmpty(String.valueOf(profileModel.getGender())) && !String.valueOf(profileModel.getGender()).equals("-1")) {
					tvGenderProfile.setText(getGenderLabel(profileModel.getGender()));
				}
				if (!TextUtils.isEmpty(profileModel.getDob())) {
					mEditTextDOB.setText(profileModel.getDob());
					birthDate = profileModel.getDob();
				}
				if (!TextUtils.isEmpty(profileModel.getAddress().getStreet())) {
					mEditTextStreet.setText(profileModel.getAddress().getStreet());
					// Moving the cursor to the end lets the user append to the prefilled text; the
					// same is done for each prefilled edit field.
					mEditTextStreet.setSelection(mEditTextStreet.getText().length());
				}
				if (!TextUtils.isEmpty(profileModel.getAddress().getCity())) {
					mEditTextCity.setText(profileModel.getAddress().getCity());
					mEditTextCity.setSelection(mEditTextCity.getText().length());
				}
				if (!TextUtils.isEmpty(profileModel.getAddress().getState())) {
					mEditTextState.setText(profileModel.getAddress().getState());
					mEditTextState.setSelection(mEditTextState.getText().length());
				}
				if (!TextUtils.isEmpty(profileModel.getAddress().getZipcode())) {
					mEditTextZipCode.setText(profileModel.getAddress().getZipcode());
					mEditTextZipCode.setSelection(mEditTextZipCode.getText().length());
				}
				if (!TextUtils.isEmpty(profileModel.getAddress().getCountry())) {
					mEditTextCountry.setText(profileModel.getAddress().getCountry());
				}
			}

			if (!TextUtils.isEmpty(intent.getStringExtra("email")))
			{
				mEditTextEmail.setText(intent.getStringExtra("email"));
				mEditTextEmail.setSelection(mEditTextEmail.getText().length());
			}

			// The tip row is shown and prefilled only when tips are active for the session; when
			// hidden, its text is still read on save.
			if (SessionManager.getInstance(this).isTipActive())
			{
				mEditTextTip.setText(intent.getStringExtra("tip"));
				mEditTextTip.setSelection(mEditTextTip.getText().length());
			} else {
				View llTipDefault = findById(R.id.llTipDefault);
				llTipDefault.setVisibility(View.GONE);
			}

			// A name of "---" counts as no name and is shown empty, so the user must type one; the
			// full name "--- ---" is handled the same way.
			if (!TextUtils.isEmpty(intent.getStringExtra("ln")) && intent.getStringExtra("ln").equals("---")) {
				mEditTextLastName.setText("");
			} else {
				mEditTextLastName.setText(intent.getStringExtra("ln"));
				mEditTextLastName.setSelection(mEditTextLastName.getText().length());
			}
			if (!TextUtils.isEmpty(intent.getStringExtra("fn")) && intent.getStringExtra("fn").equals("---")) {
				mEditTextFirstName.setText("");
			} else {
				mEditTextFirstName.setText(intent.getStringExtra("fn"));
				mEditTextFirstName.setSelection(mEditTextFirstName.getText().length());
			}
			if ("--- ---".equals(intent.getStringExtra("fullN"))) {
				tvFullName.setText("");
			} else {
				tvFullName.setText(intent.getStringExtra("fullN"));
			}

			// The "url" extra is a path appended to the image base URL from DeviceDbHelper; the
			// spinner is hidden on both success and failure.
			if (!TextUtils.isEmpty(intent.getStringExtra("url")))
			{
				//still loading
				mProgressAvatar.setVisibility(View.VISIBLE);

				DeviceDbHelper db = DeviceDbHelper.getInstance(this);

				//load image with listener
				String url_photo = db.getImageUrl() + intent.getStringExtra("url");

				Glide.with(this)
						.load(url_photo)
						.asBitmap()
						.listener(new RequestListener<String, Bitmap>()
						{
							@Override
							public boolean onException(Exception e, String url, Target<Bitmap> target, boolean isFirstResource)
							{
								//hide progress
								mProgressAvatar.setVisibility(View.GONE);
								return false;
							}

							@Override
							public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource)
							{
								//hide progress
								mProgressAvatar.setVisibility(View.GONE);
								return false;
							}
						})
						.into(mAvatarProfile);
			} else
				mProgressAvatar.setVisibility(View.GONE);
		}
		// From sign-in, Up is hidden, the tip field gets the session tip as a percent (15 becomes
		// "15%"), and a confirmation message is shown.
		if ("FROM_SIGNIN".equals(fromScreen))
		{
			actionBar.setDisplayHomeAsUpEnabled(false);
			String tip = String.format(Locale.US, "%d%%", SessionManager.getInstance(this).getTip());
			mEditTextTip.setText(tip);
			String message = getString(R.string.confirm_edit_profile, getString(R.string.app_name));
			MessageDialogs.showMessage(this, message);
		} else
			actionBar.setDisplayHomeAsUpEnabled(true);

		// Countries load at once on a pool thread so the list is ready when opened; onCountryClick
		// reloads only if the code map is still empty.
		CountryLoadTask countryLoadTask = new CountryLoadTask(this);
		countryLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		setupCountryList();

		//update layout
		emailOptional = SessionManager.getInstance(this).isOptionalEmail();
		// Session flags change both the labels and the checks in validateAndSubmit: optional email
		// drops the required-email check, and required gender adds one.
		if (emailOptional)
		{
			tvTitleEmail.setText(R.string.email);
		}
		genderRequired = SessionManager.getInstance(this).isRequiredGender();
		if (genderRequired)
		{
			tvTitleGender.setText(R.string.gender_required);
		}
	}

	@Override
	public boolean onClose()
	{
		return false;
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.profile_edit_activity;
	}

	private void setupCountryList()
	{
		// Creates the adapter that the load task and the search filter both refill, and hooks the
		// tap listener to the list.
		countryAdapter = new CountryAdapter(this);
		listCountryView.setOnItemClickListener(countryClickListener);
		listCountryView.setAdapter(countryAdapter);
	}

	@OnClick(R.id.btnSaveProfile)
	void onSaveProfile()
	{
		// Same save path as the Save menu item.
		saveProfile();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	private void enableFields()
	{
		// Puts every profile field into editable state and hides the phone row; the phone number
		// is not edited on this screen.
		View llPhoneProfile = findById(R.id.llPhoneProfile);
		llPhoneProfile.setVisibility(View.GONE);
		mEditTextEmail.setEnabled(true);
		mEditTextLastName.setEnabled(true);
		mEditTextFirstName.setEnabled(true);
		mEditTextStreet.setEnabled(true);
		mEditTextCity.setEnabled(true);
		mEditTextState.setEnabled(true);
		mEditTextZipCode.setEnabled(true);
		mAvatarProfile.setClickable(true);
		mEditTextTip.setEnabled(true);
	}

	/*
     * select image avatar
     */
	@OnClick(R.id.imAvatarProfile)
	public void onAvatarClick()
	{
		MessageDialogs.getBuilder(this)
				.setItems(R.array.edit_avatar, (dialog, which) -> onAvatarOptionSelected(dialog, which))
				.setPositiveButton(R.string.cancel, (dialog, which) -> cancelAvatarDialog(dialog, which))
		.create().show();
	}

	private void onAvatarOptionSelected(DialogInterface dialogInterface, int which)
	{
		// Option 0 opens the camera; any other choice opens the gallery picker.
		int requestCode = which == 0 ? captureRequestCode : pickRequestCode;
		openAvatarSource(requestCode);
	}

	private static void cancelAvatarDialog(DialogInterface dialogInterface, int which)
	{
		dialogInterface.cancel();
	}

	private void openAvatarSource(int sourceRequestCode)
	{
		// Both sources need CAMERA and WRITE_EXTERNAL_STORAGE. If either is missing, the request
		// is sent, the source is remembered in pendingRequestCode and the method returns, to be
		// called again from onRequestPermissionsResult once granted.
		pendingPermissions = new ArrayList<>();
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
		{
			pendingPermissions.add(Manifest.permission.CAMERA);
		}
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			pendingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (!pendingPermissions.isEmpty())
		{
			ActivityCompat.requestPermissions(this, pendingPermissions.toArray(new String[pendingPermissions.size()]), requestPermissionCode);
			pendingRequestCode = sourceRequestCode;
			return;
		}

		Intent intent = new Intent();
		switch (sourceRequestCode)
		{
			case captureRequestCode:
				// Camera.
				final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				// If the empty file cannot be created, the camera is not opened, so it gets no
				// missing or earlier output address.
				try
				{
					captureUri = CropActivity.createNewEmptyFile(this);
				} catch (Throwable ignored)
				{
					return;
				}
				captureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);

				intent = captureIntent;
				break;

			case pickRequestCode:
				// Filesystem.
				final Intent pickIntent = new Intent();
				pickIntent.setType("image/*");
				pickIntent.setAction(Intent.ACTION_PICK);

				// Chooser of filesystem options.
				intent = Intent.createChooser(pickIntent, "Select Picture");
				break;
		}

		startActivityForResult(intent, sourceRequestCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		switch (requestCode)
		{
			case requestPermissionCode:
				// Resumes the avatar source only when the helper reports the listed permissions
				// granted; otherwise nothing more happens and pendingRequestCode stays set.
				if (LocationPermissionUtils.isPermissionGranted(permissions, grantResults, pendingPermissions.toArray(new String[pendingPermissions.size()])))
				{
					int sourceRequestCode = pendingRequestCode;
					// Cleared before the call because openAvatarSource sets it again only if
					// permissions are still missing.
					pendingRequestCode = -1;
					openAvatarSource(sourceRequestCode);
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The search view is expanded and wired to this activity so typing filters the countries.
		// The menu then starts in form mode: search hidden, save visible.
		getMenuInflater().inflate(R.menu.action_save_search, menu);

		MenuItem searchViewMenuItem = menu.findItem(R.id.actionSearch);
		SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(searchViewMenuItem);
		SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
		mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		mSearchView.setIconified(false);
		mSearchView.setOnQueryTextListener(this);
		mSearchView.setOnCloseListener(this);

		optionsMenu = menu;
		MenuItem searchViewMenuSearch = menu.findItem(R.id.actionSearch);
		searchViewMenuSearch.setVisible(false);
		MenuItem searchViewMenuSave = menu.findItem(R.id.actionSave);
		searchViewMenuSave.setVisible(true);
		actionBar.setDisplayHomeAsUpEnabled(false);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Save submits the form; any other item, such as Up shown in list mode, returns to the
		// form when the country list is open. Always reports the item as handled.
		if (item.getItemId() == R.id.actionSave)
			saveProfile();
		else
		{
			if (llCountryList.getVisibility() == View.VISIBLE)
				closeCountryList();
		}
		return true;
	}

	@Override
	public boolean onQueryTextChange(String s)
	{
		try
		{
			// Filtering replaces the adapter contents; returning false leaves the search view's
			// default handling in place.
			runOnUiThread(() -> filterCountries(s));
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Case-insensitive substring match over the full country list: "ger" keeps Germany and also
	 * Algeria, since both names contain GER. An empty query keeps every country.
	 */
	private void filterCountries(String s)
	{
		//update country list
		final ArrayList<Country> filteredCountries = new ArrayList<>();
		for (Country c : countries)
		{
			if (c.getName().toUpperCase().contains(s.toUpperCase()))
			{
				filteredCountries.add(c);
			}
		}
		// The adapter is refilled from countries, not narrowed from its current contents, so
		// deleting letters widens the result again.
		countryAdapter.clear();
		countryAdapter.addAll(filteredCountries);
	}

	@Override
	public boolean onQueryTextSubmit(String s)
	{
		return false;
	}

	@Override
	public void onBackPressed()
	{
		// Back always closes the screen, even while the country list is showing.
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		// Camera and gallery results both go to the crop screen. The crop result comes back under
		// cropRequestCode with the cropped image's Uri in the "data" extra.
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
				case captureRequestCode:
					if (captureUri != null)
					{
						cropCapturedImage(captureUri);
					}
					break;
				case cropRequestCode:
					if (intent != null)
					{
						if (intent.hasExtra("data"))
						{
							Bitmap bitmap = null;
							try
							{
								bitmap = android.provider.MediaStore.Images.Media.getBitmap(getContentResolver(), intent.getParcelableExtra("data"));
							} catch (IOException e)
							{
								e.printStackTrace();
							}
							if (bitmap != null)
							{
								// The bitmap is kept as a Base64 PNG in avatarData and is sent
								// with the next save; PNG is lossless, so the quality value has no
								// effect.
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
								byte[] byteArray = baos.toByteArray();
								avatarData = Base64.encodeBytes(byteArray);
								mAvatarProfile.setImageBitmap(bitmap);
							}
						}
					}
					break;
				case pickRequestCode:
					if (intent != null && intent.getData() != null)
						cropCapturedImage(intent.getData());
					break;
			}
		}
	}

	// Crop a captured or picked image.
	public void cropCapturedImage(Uri captureUri)
	{
		try
		{
			// A launch failure is only logged, leaving the avatar unchanged.
			startActivityForResult(CropActivity.callingIntent(this, captureUri), cropRequestCode);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns from country-list mode to the form: clears the search text, shows save instead of
	 * search, restores the title and shows the scroll view.
	 */
	private void closeCountryList()
	{

		if (optionsMenu != null)
		{
			final MenuItem searchItem = optionsMenu.findItem(R.id.actionSearch);
			SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
			searchView.setQuery("", false);
			MenuItem searchViewMenuSave = optionsMenu.findItem(R.id.actionSave);
			searchViewMenuSave.setVisible(true);
			MenuItem searchViewMenuSearch = optionsMenu.findItem(R.id.actionSearch);
			searchViewMenuSearch.setVisible(false);
		}
		actionBar.setTitle(getString(R.string.edit_profile));
		actionBar.setDisplayHomeAsUpEnabled(false);
		llCountryList.setVisibility(View.GONE);
		scProfile.setVisibility(View.VISIBLE);
	}

	/**
	 * Enters country-list mode, the inverse of closeCountryList.
	 */
	@OnClick({R.id.tvCountryProfile, R.id.llCountryProfile})
	void onCountryClick()
	{
		if (optionsMenu != null)
		{
			MenuItem searchViewMenuSearch = optionsMenu.findItem(R.id.actionSearch);
			searchViewMenuSearch.setVisible(true);
			MenuItem searchViewMenuSave = optionsMenu.findItem(R.id.actionSave);
			searchViewMenuSave.setVisible(false);
		}
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getString(R.string.your_country));
		llCountryList.setVisibility(View.VISIBLE);
		scProfile.setVisibility(View.GONE);

		// Reloads only when no country has been grouped yet, for instance if the earlier read
		// produced nothing.
		if (countriesByCode == null || countriesByCode.size() <= 0)
		{
			CountryLoadTask countryLoadTask = new CountryLoadTask(this);
			countryLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Reads the countries asset on a pool thread, picks a default country, then fills the adapter
	 * on the UI thread. It writes the activity's countries, countriesByCode and selectedCountry.
	 */
	@SuppressLint("StaticFieldLeak")
	class CountryLoadTask extends AsyncTask<Void, Void, ArrayList<Country>>
	{
		private Context context;
		private int selectedIndex = -1;

		CountryLoadTask(Context context)
		{
			this.context = context;
		}

		@Override
		protected ArrayList<Country> doInBackground(Void... params)
		{
			return loadCountries(params);
		}

		protected ArrayList<Country> loadCountries(Void... params)
		{
			// 233 is only the starting capacity; the list grows with the number of lines.
			countries = new ArrayList<>(233);

			BufferedReader reader = null;
			try
			{
				reader = new BufferedReader(new InputStreamReader(context.getApplicationContext().getAssets().open("countries.dat"), "UTF-8"));
				String str;
				int num = 0;
				// Each line becomes one Country numbered by its line position, so that number
				// doubles as the list index used by setSelection. Countries sharing a dialing code
				// are grouped in one list under that code.
				while ((str = reader.readLine()) != null)
				{
					final Country c = new Country(str, num);
					countries.add(c);
					ArrayList<Country> list = countriesByCode.get(c.getCountryCode());
					if (list == null)
					{
						list = new ArrayList<>();
						countriesByCode.put(c.getCountryCode(), list);
					}
					list.add(c);
					num++;
				}
			} catch (IOException e)
			{
				// ignore
			} finally
			{
				if (reader != null)
				{
					try
					{
						reader.close();
					} catch (IOException e)
					{
						// ignore
					}
				}
			}

			// With no country chosen yet, the device region is turned into a dialing code, and the
			// first country under it with priority 0 becomes the default. For an unknown region
			// PhoneNumberUtil returns 0, which normally finds no group, so a country built from
			// resources is used. selectedIndex then stays -1.
			if (selectedCountry == null)
			{
				// guess country by phone number
				String region = resolveDeviceCountry(context);
				int countryCode = phoneUtil.getCountryCodeForRegion(region);
				ArrayList<Country> countriesInRegion = countriesByCode.get(countryCode);
				if (countriesInRegion != null)
				{
					for (Country co : countriesInRegion)
					{
						if (co.getPriority() == 0)
						{
							selectedCountry = co;
							selectedIndex = selectedCountry.getNum();
							break;
						}
					}
				} else
					selectedCountry = new Country(getString(R.string.country_line), getResources().getInteger(R.integer.country_num));
			} else
				selectedIndex = selectedCountry.getNum();
			return countries;
		}

		@Override
		protected void onPostExecute(ArrayList<Country> countries)
		{
			showCountries(countries);
		}

		protected void showCountries(ArrayList<Country> countries)
		{
			try
			{
				countryAdapter.clear();
				countryAdapter.addAll(countries);
				// Scrolls the list to the chosen country; any exception here is only logged.
				listCountryView.setSelection(selectedIndex);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns an upper-case region code. It tries the SIM line number first, when READ_PHONE_STATE
	 * is granted and the number is neither blank nor all zeros such as "0000". Then it tries the
	 * network country, then the locale's country.
	 */
	private String resolveDeviceCountry(Context context)
	{
		TelephonyManager tm = null;
		if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
		{
			tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		String countryIso = null;

		if (tm != null)
		{
			String phoneNumber = tm.getLine1Number();
			if (!TextUtils.isEmpty(phoneNumber) && !phoneNumber.matches("^0*$"))
			{
				countryIso = getRegionFromPhone(phoneNumber);
			}
		}
		if (countryIso == null)
		{
			if (tm != null)
			{
				countryIso = tm.getNetworkCountryIso();
			}
			if (TextUtils.isEmpty(countryIso))
			{
				countryIso = context.getResources().getConfiguration().locale.getCountry();
			}
		}
		if (countryIso != null)
		{
			countryIso = countryIso.toUpperCase();
		}
		return countryIso;
	}

	/**
	 * With a null default region, parsing only succeeds for numbers in international form starting
	 * with "+"; anything else throws NumberParseException and yields null.
	 */
	private String getRegionFromPhone(String phoneNumber)
	{
		if (phoneNumber == null)
		{
			return null;
		}

		String result;
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		try
		{
			PhoneNumber number = phoneUtil.parse(phoneNumber, null);
			result = phoneUtil.getRegionCodeForNumber(number);

		} catch (NumberParseException e)
		{
			return null;
		}

		if (result != null)
		{
			return result;
		} else
			return null;
	}

	@OnClick({R.id.tvDOBProfileEdit, R.id.llDOBProfileEdit})
	void onCalendarClick()
	{
		// The dialog can be closed only with Cancel or Set. The picker is capped at today and
		// opens on the stored birthDate when present, else on today.
		AlertDialog.Builder alertDialogBuilder = MessageDialogs.getBuilder(this);
		View rootView = getLayoutInflater().inflate(R.layout.dialog_date_picker, null, false);
		alertDialogBuilder.setView(rootView);

		alertDialogBuilder.setCancelable(false);

		final DatePicker mDatePicker = rootView.findViewById(R.id.datePicker);
		mDatePicker.setMaxDate(new Date().getTime());
		Calendar now = Calendar.getInstance();
		int fixedYear = now.get(Calendar.YEAR);
		int fixedMonth = now.get(Calendar.MONTH);
		int fixedDay = now.get(Calendar.DATE);
		if (!TextUtils.isEmpty(birthDate)) {
			// now is reused: after seeding the picker, the Set handler captures it and overwrites
			// it with the picked date.
			now.setTime(DateFormatter.parseDate(birthDate));
			fixedYear = now.get(Calendar.YEAR);
			fixedMonth = now.get(Calendar.MONTH);
			fixedDay = now.get(Calendar.DATE);
		}

		alertDialogBuilder.setNegativeButton(getString(R.string.cancel), (dialogInterface, which) -> cancelDatePicker(dialogInterface, which));
		alertDialogBuilder.setPositiveButton(getString(R.string.set), (dialogInterface, which) -> saveSelectedDate(now, mDatePicker, dialogInterface, which));

		AlertDialog dialog = alertDialogBuilder.create();
		mDatePicker.init(fixedYear, fixedMonth, fixedDay, (datePicker, i, i1, i2) -> onDateChanged(datePicker, i, i1, i2));
		dialog.show();
	}

	private static void cancelDatePicker(DialogInterface dialogInterface, int which)
	{
		dialogInterface.dismiss();
	}

	private void saveSelectedDate(Calendar now, DatePicker mDatePicker, DialogInterface dialogInterface, int which)
	{
		// Stores the pick as MM/dd/yyyy (7 March 1990 becomes 03/07/1990) and shows the
		// DateFormatter form; the shown text, not birthDate, is what saveProfile sends as
		// dob.
		now.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		birthDate = sdf.format(now.getTime());
		mEditTextDOB.setText(DateFormatter.formatDateProfile(birthDate));
	}

	private static void onDateChanged(DatePicker datePicker, int year, int month, int day)
	{
		Calendar.getInstance().set(year, month, day);
	}

	/**
	 * Read from the session in onCreate and enforced by validateAndSubmit.
	 */
	private boolean emailOptional;
	private boolean genderRequired;

	/**
	 * Countries grouped by dialing code, filled by CountryLoadTask and used to find the default
	 * country.
	 */
	protected SparseArray<ArrayList<Country>> countriesByCode;

	protected CountryAdapter countryAdapter;

	protected PhoneNumberUtil phoneUtil;

	/**
	 * Base64 PNG of the cropped avatar, empty until one is chosen; sent as it stands with every
	 * save.
	 */
	private String avatarData;

	protected AdapterView.OnItemClickListener countryClickListener;

	private void saveProfile()
	{
		// Collects the form values and normalises the tip: "15%" becomes 15, an empty field or a
		// lone "%" gives 0, and anything above 100, such as "150", is capped at 100.
		String email = mEditTextEmail.getText().toString().trim();
		String fn = mEditTextFirstName.getText().toString();
		String ln = mEditTextLastName.getText().toString();

		String tip = mEditTextTip.getText().toString().trim();
		int gender = getGenderIndex();
		String dob = mEditTextDOB.getText().toString();
		String street = mEditTextStreet.getText().toString();
		String city = mEditTextCity.getText().toString();
		String state = mEditTextState.getText().toString();
		String zipcode = mEditTextZipCode.getText().toString();
		String country = mEditTextCountry.getText().toString();

		int value = 0;

		if (!TextUtils.isEmpty(tip) && !tip.equals("%"))
		{
			tip = tip.replace("%", "");
			value = Integer.parseInt(tip);
		}
		if (value > 100)
		{
			value = 100;
		}

		validateAndSubmit(email, fn, ln, value, gender, dob, street, city, state, zipcode, country);
	}

	private void validateAndSubmit(String email, String fn, String ln, int tip, int gender, String dob, String street, String city, String state, String zipcode, String country)
	{
		// Checks run in order and stop at the first failure with a toast: first name, last name,
		// email presence unless optional, email format when given, then gender when required. On
		// success a progress indicator is shown and an "editProfile" request goes through
		// callSocket; the reply comes back to onEditProfileResponse.
		if (TextUtils.isEmpty(fn))
		{
			MessageDialogs.showToast(this, R.string.null_first_name, false);
			return;
		}
		if (TextUtils.isEmpty(ln))
		{
			MessageDialogs.showToast(this, R.string.null_last_name, false);
			return;
		}
		if (!emailOptional && TextUtils.isEmpty(email))
		{
			MessageDialogs.showToast(this, R.string.null_email, false);
			return;
		}
		if (!TextUtils.isEmpty(email) && !EmailValidator.validate(email))
		{
			MessageDialogs.showToast(this, R.string.invalidate_email, false);
			return;
		}
		if (genderRequired && TextUtils.isEmpty(tvGenderProfile.getText().toString()))
		{
			MessageDialogs.showToast(this, R.string.null_gender, false);
			return;
		}

		MessageDialogs.showProgress(this);
		JSONObject jsonObject = JsonRequests.getJSONUpdatePassengerInfo(avatarData, email, fn, ln, tip, gender, dob, street, city, state, zipcode, country);
		SocketRequest request = new SocketRequest(jsonObject, "editProfile");
		callSocket(request);
	}

	@Subscribe
	public void onEditProfileResponse(ProfileResponseEvent event)
	{
		if (event.getReturnCode() != 200)
			MessageDialogs.showToast(this, R.string.update_profile_fail, false);
		else
		{
			SessionData passengerInfo = event.getResponse();
			// The returned passenger data is marked as edited before it replaces the stored
			// session data.
			passengerInfo.setEditedProfile(true);
			SessionManager.getInstance(this).updatePassengerInfo(passengerInfo);
			// From sign-in, the sign-up is logged to the analytics services (errors are only
			// printed), and closing the success message moves on. Otherwise the screen returns
			// RESULT_OK with its starting intent.
			if ("FROM_SIGNIN".equals(fromScreen))
			{
				try {
					Bundle bundle = new Bundle();
					bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "demo_p");
					bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "demo");
					bundle.putString("group_id", "android");
					bundle.putString("content_type", "Android Sign-up");
					mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
					//google ads
					AdWordsConversionReporter.reportWithConversionId(getApplicationContext(),
							"YOUR_CONVERSION_ID",
							"YOUR_CONVERSION_LABEL",
							"0.00",
							true);
					AppEventsLogger client = AppEventsLogger.newLogger(this);
					client.logEvent("Android Sign-up");
				} catch (Exception e) {
					e.printStackTrace();
				}
				MessageDialogs.showMessage(this, R.string.change_profile_ok, () -> openNextScreen());
			} else {
				setResult(Activity.RESULT_OK, getIntent());
				finish();
			}
		}
	}

	private void openNextScreen()
	{
		// Picks the next screen after a sign-in edit: the referral screen when referrals are
		// active, told it came from EditProfile; otherwise the main activity with the stack
		// cleared above it. This screen finishes either way.
		if (SessionManager.getInstance(this).isReferralActive())
		{
			Intent intent = new Intent(this, ReferralActivity.class);
			intent.putExtra("StartFrom", "EditProfile");
			startActivity(intent);
			finish();
		} else {
			startActivityClearTop(QUpMainActivity.class);
			finish();
		}
	}
}
