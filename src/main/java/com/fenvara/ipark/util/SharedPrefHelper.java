/*
 * Reads and writes the app's saved settings as typed values on top of the string-keyed preference
 * accessors inherited from SharedPrefUtil, pairing a getter and setter on one fixed key for each
 * setting. Dates are kept as text in the pattern yyyy-MM-dd HH:mm:ss, the MAC address as hex text,
 * and the car location as JSON that Gson writes and reads with CarLocationSerializerDeserializer
 * registered for CarLocation. The selected map app is filled in on first read: with nothing
 * stored, the first installed app in App.MAP_APPS is saved and returned.
 */
package com.fenvara.ipark.util;

import android.content.Context;
import android.text.TextUtils;

import au.com.zalrano.lib.util.SharedPrefUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.fenvara.ipark.R;
import com.fenvara.ipark.enums.App;
import com.fenvara.ipark.gson.CarLocationSerializerDeserializer;
import com.fenvara.ipark.model.CarLocation;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import timber.log.Timber;

public class SharedPrefHelper extends SharedPrefUtil
{
	public SharedPrefHelper(Context context)
	{
		super(context);
	}

	public Date getBlackOutPeriodFinishAt()
	{
		// Returns null both when nothing is stored and when the stored text does not match the
		// pattern; a parse failure is only printed, not thrown.
		Date date = null;
		String dateString = getString("pref black out finish at");
		if (!TextUtils.isEmpty(dateString))
		{
			try {
				// Must use the same pattern as setBlackOutPeriodFinishAt; both use the device's
				// default time zone, so a value saved under one zone reads back as a different
				// instant under another.
				date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return date;
	}

	public void setBlackOutPeriodFinishAt(Date date)
	{
		// A null date stores a null string, which the getter then turns back into null.
		String dateString = null;
		if (date != null)
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dateString = sdf.format(date);
		}

		setString("pref black out finish at", dateString);
	}

	public boolean isDisableLocationNotifications()
	{
		return getBoolean("pref disable location notifications");
	}

	public void setDisableLocationNotifications(boolean disableLocationNotifications)
	{
		setBoolean("pref disable location notifications", disableLocationNotifications);
	}

	public boolean isDisableAlarmNotifications()
	{
		return getBoolean("pref disable alarm notifications");
	}

	public void setDisableAlarmNotifications(boolean disableAlarmNotifications)
	{
		setBoolean("pref disable alarm notifications", disableAlarmNotifications);
	}


	public String getDistanceUnit()
	{
		// Falls back to the localized metres string when no unit is stored.
		return getString("pref distance unit", mContext.getString(R.string.metres));
	}

	public void setDistanceUnit(String distanceUnit)
	{
		setString("pref distance unit", distanceUnit);
	}

	public String getSelectedMap()
	{
		String app = getString("pref map");
		// Only runs when nothing is stored. The order of App.MAP_APPS decides the default, and if
		// no map app is installed the method returns null and tries again on the next call.
		if (app == null)
		{
			for (App mapApp : App.MAP_APPS)
			{
				boolean isSuccess = setSelectedMapIfInstalled(mapApp);
				if (isSuccess)
				{
					app = getString("pref map");
					break;
				}
			}
		}

		return app;
	}

	private boolean setSelectedMapIfInstalled(App app)
	{
		boolean isSet = false;
		boolean isInstalled = ViewHelper.isAppInstalled(app.getPackageName(mContext), mContext);
		if (isInstalled)
		{
			// Saves the app's display name from its string resource, not its package name, so any
			// value passed to setSelectedMap should be that same resource string.
			setSelectedMap(mContext.getString(app.getAppNameId()));
			isSet = true;
		}

		return isSet;
	}

	public void setSelectedMap(String app)
	{
		setString("pref map", app);
	}

	public String getMacAddress()
	{
		return getString("pref mac address");
	}

	public void setMacAddress(byte[] macAddress)
	{
		// getMacAddress returns this hex text, not the original bytes.
		String macAddressString = macAddress == null ? null : UtilHelper.bytesToHex(macAddress);
		setString("pref mac address", macAddressString);
	}

	public CarLocation getCarLocation()
	{
		Type type = new TypeToken<CarLocation>() {}.getType();
		return getJson("pref car location", type, new CarLocationSerializerDeserializer());
	}

	public void setCarLocation(CarLocation carLocation)
	{
		// setJson calls getClass on its data, so null is handled here by storing a null string,
		// which getCarLocation reads back as null.
		if (carLocation != null)
		{
			Type type = new TypeToken<CarLocation>() {}.getType();
			setJson("pref car location", carLocation, type, new CarLocationSerializerDeserializer());
		}
		else
		{
			setString("pref car location", null);
		}
	}

	public int getTimerHour()
	{
		return getInt("pref timer hour", 0);
	}

	public void setTimerHour(int timerHour)
	{
		setInt("pref timer hour", timerHour);
	}

	public int getTimerMinute()
	{
		return getInt("pref timer minute", 0);
	}

	public void setTimerMinute(int timerMinute)
	{
		setInt("pref timer minute", timerMinute);
	}

	public boolean isProtectedAppSettingPrompted()
	{
		return getBoolean("pref protected app settings promoted");
	}

	public void setProtectedAppSettingPrompted(boolean protectedAppSettingPrompt)
	{
		setBoolean("pref protected app settings promoted", protectedAppSettingPrompt);
	}

	protected static <T, D extends JsonDeserializer> T getJson(String key, Type type, D deserializer)
	{
		Gson gson = new GsonBuilder().registerTypeAdapter(type, deserializer).create();
		String json = getString(key);

		// Gson returns null for a null string, so a missing key yields null; malformed JSON makes
		// Gson throw.
		T item = gson.fromJson(json, type);
		Timber.d("deserialized item: %s", item);

		return item;
	}

	protected static <T, S extends JsonSerializer> void setJson(String key, T data, Type type, S serializer)
	{
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(type, serializer);
		Gson gson = gsonBuilder.create();

		// Serializes by the runtime class of data rather than the given type, and data must be
		// non-null.
		String json = gson.toJson(data, data.getClass());
		Timber.d("serialized JSON: %s", json);
		setString(key, json);
	}
}
