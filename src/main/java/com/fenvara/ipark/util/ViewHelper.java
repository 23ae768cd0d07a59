/*
 * Static UI helpers that read system bar heights from the platform's dimension resources, tint
 * drawables and menu icons, format second counts, check whether a package is installed, and build
 * pick-list dialogs. buildAppShareDialogBuilder uses isAppInstalled to offer only installed apps,
 * and SharedPrefHelper uses the same check to choose a default map app. The dialog builders return
 * an AlertDialog.Builder without showing it, and a tapped item is reported as an enum value to the
 * listener the caller passes in.
 */
package com.fenvara.ipark.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.zalrano.lib.util.Utils;
import au.com.zalrano.lib.util.ViewUtils;

import com.fenvara.ipark.R;
import com.fenvara.ipark.enums.App;
import com.fenvara.ipark.enums.PhotoOption;
import com.fenvara.ipark.listener.AppSelectedListener;
import com.fenvara.ipark.listener.PhotoOptionSelectedListener;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ViewHelper extends ViewUtils
{
	public static int getBottomNavHeight(Context context)
	{
		// Truncates the pixel size to int and gives 0 when the platform defines no such dimension.
		return (int) getLengthFromResource(context, "navigation_bar_height");
	}

	public static int getStatusBarHeight(Context context)
	{
		return (int) getLengthFromResource(context, "status_bar_height");
	}

	/**
	 * Looks the name up among the android package's dimen resources; getIdentifier returns 0 for
	 * an unknown name, so the length stays 0.
	 */
	private static float getLengthFromResource(Context context, String name)
	{
		float length = 0;

		int resourceId = context.getResources()
				.getIdentifier(name, "dimen", "android");
		if (resourceId > 0)
		{
			length = context.getResources()
					.getDimensionPixelSize(resourceId);
		}

		return length;
	}

	public static void setMenuItemTint(Menu menu, Context context, @ColorRes int colorId)
	{
		if (menu != null)
		{
			// Items without an icon are skipped because setDrawableTint ignores null.
			for (int i = 0; i < menu.size(); i++)
			{
				MenuItem menuItem = menu.getItem(i);
				Drawable icon = menuItem.getIcon();
				setDrawableTint(icon, context, colorId);
			}
		}
	}

	public static void setTextViewDrawableTint(TextView textView, @ColorRes int colorStateListId)
	{
		// The array holds the left, top, right and bottom drawables; empty positions are null and
		// are skipped.
		Drawable drawables[] = textView.getCompoundDrawables();
		for(Drawable d : drawables) {
			setDrawableTint(d, textView.getContext(), colorStateListId);
		}
	}

	public static void setDrawableTint(Drawable drawable, Context context, @ColorRes int colorStateListId)
	{
		if (drawable != null)
		{
			// Applies a colour state list, so the drawable's colour follows its view's state.
			DrawableCompat.setTintList(drawable, ContextCompat.getColorStateList(context, colorStateListId));
		}
	}

	public static String convertSecondsToTimeString(long seconds, String formatter)
	{
		// Example: 3725 seconds gives hour 1, minute 2, second 5; hours wrap at 24, so 90000
		// seconds gives hour 1. The formatter receives hour, minute and second in that order.
		long second = seconds % 60;
		long minute = (seconds / 60) % 60;
		long hour = (seconds / 60 / 60) % 24;

		return String.format(formatter, hour, minute, second);
	}

	@DebugLog
	public static boolean isAppInstalled(String packageName, Context context)
	{
		boolean installed = false;
		// A null or empty package name counts as not installed; a package that is not found raises
		// NameNotFoundException, which also gives false.
		if (!TextUtils.isEmpty(packageName))
		{
			PackageManager pm = context.getPackageManager();
			try {
				pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				installed = true;
			} catch (PackageManager.NameNotFoundException e) {
				installed = false;
			}
		}

		return installed;
	}

	public static AlertDialog.Builder buildAppShareDialogBuilder(int titleStringId, final App[] apps, final Context context, final AppSelectedListener appSelectedListener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleStringId);
		final List<App> list = new ArrayList<>();
		// Only installed apps are listed, and list keeps the same order as the labels so a tapped
		// index maps back to its App; with none installed the dialog shows only the title and
		// Cancel.
		for (App app : apps)
		{
			boolean installed = ViewHelper.isAppInstalled(app.getPackageName(context), context);
			if (installed)
			{
				list.add(app);
			}
		}
		CharSequence[] charSequences = new CharSequence[list.size()];
		for (int i = 0; i < charSequences.length; i++)
		{
			App app = list.get(i);
			charSequences[i] = context.getString(app.getAppNameId());
		}
		builder.setItems(charSequences, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				App selected = list.get(i);

				appSelectedListener.onAppSelected(selected);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				dialogInterface.dismiss();
			}
		});

		return builder;
	}

	public static AlertDialog.Builder buildTakePhotoDialogBuilder(final Context context, final boolean includeClearOption, final PhotoOptionSelectedListener listener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.take_photo);
		final PhotoOption OPTIONS[];
		// With the clear option every PhotoOption value is listed, otherwise only
		// PhotoOption.valuesToTakePhoto().
		if (includeClearOption)
		{
			OPTIONS = PhotoOption.values();
		}
		else
		{
			OPTIONS = PhotoOption.valuesToTakePhoto();
		}
		CharSequence[] charSequences = new CharSequence[OPTIONS.length];
		for (int i = 0; i < charSequences.length; i++)
		{
			PhotoOption o = OPTIONS[i];
			charSequences[i] = context.getString(o.getOptionNameId());
		}
		builder.setItems(charSequences, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				PhotoOption option = PhotoOption.values()[i];
				listener.onPhotoOptionSelected(option);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				dialogInterface.dismiss();
			}
		});

		return builder;
	}

	public static int getErrorDialogBackgroundColor(@ColorInt int baseColor, float newSaturation, float newValue)
	{
		float hsv[] = new float[3];
		// Keeps the hue of baseColor and replaces its saturation and value; HSVToColor with a
		// plain array gives a fully opaque result, whatever alpha the base had.
		Color.colorToHSV(baseColor, hsv);
		float h = hsv[0];
		float s = hsv[1];
		float v = hsv[2];
		Timber.d("H: %f, S; %f, V: %f", h, s, v);
		hsv[1] = newSaturation;
		hsv[2] = newValue;

		return Color.HSVToColor(hsv);
	}

	public static GradientDrawable createShape(@ColorInt int solidColor, int strokeWidth, @ColorInt int strokeColor, int radius, Context context)
	{
		GradientDrawable drawable = new GradientDrawable();
		// A solid colour of 0 (fully transparent) leaves the fill unset; stroke width and radius
		// are given in dp and turned into pixels, and values of 0 or less skip them.
		if (solidColor != 0)
		{
			drawable.setColor(solidColor);
		}
		if (strokeWidth > 0)
		{
			int widthInPix = (int)Utils.convertDpToPix(strokeWidth, context.getResources());
			drawable.setStroke(widthInPix, strokeColor);
		}
		if (radius > 0)
		{
			float radiusInPix = Utils.convertDpToPix(radius, context.getResources());
			drawable.setCornerRadius(radiusInPix);
		}

		return drawable;
	}

	public static int getBottomNavBarHeight(Context context)
	{
		// Same lookup as getBottomNavHeight, giving 0 when the platform has no
		// navigation_bar_height dimension.
		int result = 0;
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = resources.getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public static void setTint(ImageView imageView, @ColorInt int colorHex)
	{
		// SRC_ATOP paints the colour only over the image's non-transparent pixels, so its shape is
		// kept.
		imageView.setColorFilter(colorHex, PorterDuff.Mode.SRC_ATOP);
	}

	public static void setFlashAnimation(View view, boolean start)
	{
		if (start)
		{
			Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.flash);
			view.startAnimation(animation);
		}
		else
		{
			view.setAnimation(null);
		}
	}

	public static void setLayeredCirclesTheme(View circles, @ColorInt int circleColorHex)
	{
		// The background must be a LayerDrawable whose circle1 to circle4 layers are
		// GradientDrawables, or these casts throw.
		LayerDrawable layerDrawable = (LayerDrawable)circles.getBackground();

		GradientDrawable circle4 = (GradientDrawable)layerDrawable.findDrawableByLayerId(R.id.circle4);
		// circle4 is always opaque white, while circle3, circle2 and circle1 take the given colour
		// at alpha 255, 175 and 95 as alpha drops by 80 each step.
		circle4.setColor(0xFFFFFFFF);
		int alpha = 255;
		GradientDrawable circle3 = (GradientDrawable)layerDrawable.findDrawableByLayerId(R.id.circle3);
		circle3.setColor(circleColorHex);
		circle3.setAlpha(alpha);
		alpha -= 80;
		GradientDrawable circle2 = (GradientDrawable)layerDrawable.findDrawableByLayerId(R.id.circle2);
		circle2.setColor(circleColorHex);
		circle2.setAlpha(alpha);
		alpha -= 80;
		GradientDrawable circle1 = (GradientDrawable)layerDrawable.findDrawableByLayerId(R.id.circle1);
		circle1.setColor(circleColorHex);
		circle1.setAlpha(alpha);
	}
}
