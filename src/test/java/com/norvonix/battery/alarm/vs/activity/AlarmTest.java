/*
 * Robolectric tests for the alarm path: the main switch starting and stopping BgService, the
 * service's percentage check, and the alarm screen's readings, sound, vibration and stop button.
 * They also cover the battery information screen and the permission-refusal dialog. Battery state
 * is fed in as ACTION_BATTERY_CHANGED broadcasts built by battery(). Screens are checked through
 * their TextViews and the intents Robolectric records.
 */
package com.norvonix.battery.alarm.vs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import com.norvonix.battery.alarm.vs.BgService;
import com.norvonix.battery.alarm.vs.PermissionClass;
import com.norvonix.battery.alarm.vs.PreferenceClass;
import com.norvonix.battery.alarm.vs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default preferences file, which holds the "locked" switch state.
     */
    private final SharedPreferences switch_pref = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Scale is fixed at 100, so level equals the percentage. Only status decides charging for
     * BgService, which is why the plugged extra can stay USB in every call. Temperature 315 is in
     * tenths of a degree and shows as 31.5 C.
     */
    static Intent battery(int status, int level) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4200)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void mainSwitchStartsAndStopsTheService() {
        Robolectric.buildActivity(StartActivity.class).setup();
        // Checking the switch fires the listener, which saves "locked" and starts the service.
        StartActivity.switch_on_off.setChecked(true);
        assertTrue(switch_pref.getBoolean("locked", false));
        assertEquals(BgService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A second screen reads the saved state back; its onCreate also replaces the static
        // switch, so the unchecking below acts on this newer screen.
        assertTrue(Robolectric.buildActivity(StartActivity.class).setup().get()
                .switch_on_off.isChecked());

        StartActivity.switch_on_off.setChecked(false);
        assertFalse(switch_pref.getBoolean("locked", true));
        assertEquals(BgService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void mainScreenRowsOpenTheirScreens() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Rows and screens are parallel arrays: the row at each index must open the screen at the
        // same index.
        int[] rows = {R.id.txt_setting, R.id.txt_battery_information, R.id.txt_info};
        Class<?>[] screens = {SettingActivity.class, BatteryInformationActivity.class, InfoActivity.class};
        for (int i = 0; i < rows.length; i++) {
            start.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void serviceOpensTheAlarmOnlyUnpluggedAtOrBelowThePercentage() {
        // create registers the battery receiver; startCommand puts the notification in the
        // foreground.
        BgService service = Robolectric.buildService(BgService.class).create().startCommand(0, 1).get();
        assertEquals("The battery alarm is on", shadowOf(shadowOf(service).getLastForegroundNotification())
                .getContentText());

        // No threshold is saved, so the default 15 applies: 16% is above it and 10% is charging,
        // so neither opens the alarm.
        app.sendBroadcast(battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 16));
        app.sendBroadcast(battery(BatteryManager.BATTERY_STATUS_CHARGING, 10));
        // Delivers the queued broadcasts to the receiver.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());

        // 15% equals the threshold, and the check is at or below, so this one opens the alarm.
        app.sendBroadcast(battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 15));
        ShadowLooper.idleMainLooper();
        Intent alarm = shadowOf(app).getNextStartedActivity();
        assertEquals(StopRingtoneActivity.class.getName(), alarm.getComponent().getClassName());
        // The flag is needed because the activity is started from a service.
        assertTrue((alarm.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void alarmScreenShowsTheBatteryAndStopEndsTheAlarm() {
        // Background position 3 selects the fourth theme, so the screen's background is the theme4
        // colour.
        PreferenceClass.set_backgroundpos(app, 3);
        String sound = "file:///sdcard/Music/alarm.mp3";
        // Registers a 1000 ms sound with no preparation delay, so Robolectric's MediaPlayer can
        // load and play the path saved below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("url", sound).commit();
        app.getSharedPreferences("vibrate_pref", Context.MODE_PRIVATE).edit().putBoolean("isVibrate", true).commit();
        app.getSharedPreferences("silent_pref", Context.MODE_PRIVATE).edit().putBoolean("isSilent", true).commit();
        // Sticky, so a screen that reads the current battery state gets this one without a new
        // broadcast.
        app.sendStickyBroadcast(battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 15));
        // The stop button unchecks StartActivity.switch_on_off, so a start screen with the switch
        // on must exist first.
        Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity.switch_on_off.setChecked(true);
        // Creating the service sets the static vibrator before the alarm screen needs it.
        Robolectric.buildService(BgService.class).create();

        StopRingtoneActivity alarm = Robolectric.buildActivity(StopRingtoneActivity.class).setup().get();
        assertEquals(app.getColor(R.color.theme4), SettingsTest.alarmBackground(alarm));
        assertEquals("Unplugged", text(alarm, R.id.text_view_battery_status_value));
        // 15 of 100 shows with one decimal place here, unlike the 45% on the information screen.
        assertEquals("15.0%", text(alarm, R.id.text_view_battery_level_value));
        assertEquals("Good", text(alarm, R.id.text_view_health_status_value));
        assertEquals("31.5 C", text(alarm, R.id.text_view_battery_temp_value));
        assertTrue(alarm.mp.isPlaying());
        assertEquals(500, shadowOf(BgService.vibrator).getMilliseconds());
        // The silent preference set above switches the ringer to silent.
        assertEquals(AudioManager.RINGER_MODE_SILENT, alarm.mAudioManager.getRingerMode());

        shadowOf(app).clearStartedServices();
        // One click stops the sound, clears "locked", unchecks the main switch and finishes the
        // screen.
        alarm.findViewById(R.id.btn_stop).performClick();
        assertFalse(alarm.mp.isPlaying());
        assertFalse(switch_pref.getBoolean("locked", true));
        assertFalse(StartActivity.switch_on_off.isChecked());
        // The unchecked switch stops the service first, then the alarm screen itself.
        shadowOf(app).getNextStoppedService();
        assertEquals(BgService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(alarm.isFinishing());
    }

    @Test
    public void leavingTheAlarmScreenWithBackEndsTheSound() {
        String sound = "file:///sdcard/Music/alarm.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("url", sound).commit();
        ActivityController<StopRingtoneActivity> alarm = Robolectric.buildActivity(StopRingtoneActivity.class).setup();
        assertTrue(alarm.get().mp.isPlaying());

        alarm.get().onBackPressed();
        assertTrue(alarm.get().isFinishing());
        alarm.pause().stop().destroy();
        // END means the player was released, not just paused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(alarm.get().mp).getState());
    }

    @Test
    public void batteryInformationShowsTheBroadcast() {
        // Charging at 45% with USB plugged, and still sticky when the information screen opens.
        app.sendStickyBroadcast(battery(BatteryManager.BATTERY_STATUS_CHARGING, 45));
        BatteryInformationActivity info = Robolectric.buildActivity(BatteryInformationActivity.class).setup().get();
        assertEquals("USB", text(info, R.id.text_view_power_source_value));
        // The information screen shows the level with no decimal places.
        assertEquals("45%", text(info, R.id.text_view_battery_level_value));
        assertEquals("Good", text(info, R.id.text_view_health_status_value));
        assertEquals("4200 mV", text(info, R.id.text_view_battery_voltage_value));
        assertEquals("31.5 C", text(info, R.id.text_view_battery_temp_value));
        assertEquals("Li-ion", text(info, R.id.text_view_battery_type_value));
    }

    @Test
    public void refusedPermissionsOpenTheSettingsDialogOnlyWithoutRationale() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        String[] permissions = PermissionClass.permissions();
        // Every result is a refusal, so StartActivity acts on the first one.
        int[] refused = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // A rationale that is still available means no settings dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], true);
        // The literal 1 has to equal PermissionClass.REQUEST_CODE_PERMISSION, or StartActivity
        // ignores the result.
        start.onRequestPermissionsResult(1, permissions, refused);
        assertNull(ShadowDialog.getLatestDialog());

        // With no rationale left, the only way back is the app's details page in system settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], false);
        start.onRequestPermissionsResult(1, permissions, refused);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_conform_btn_yes).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
