/*
 * Picks the launch path by device name. A device whose name matches the fixed pattern goes through
 * ValvivexActivity, which checks permissions and sets up the service manager. Every other device
 * opens MainActivity directly. Either way StartApp finishes at once.
 */
package com.tormetia;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.calrafen.cashier.MainActivity;

public class StartApp extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * Launch the corresponding launcher according to different devices
         */
        if (Build.DEVICE.matches("P1000")) {
            // String.matches tests the whole device name against the pattern, so the name must
            // equal it, not just contain it.
            startActivity(new Intent(this, ValvivexActivity.class));
            // Finishing removes this launcher from the back stack, so Back does not return to it.
            finish();
            
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
       
    }

    /**
     * Collects OS, build and hardware properties into one multi-line string and logs it at error
     * level.
     */
    private void getDeviceSuperInfo() {

        // The catch is empty, so if reading any property throws, nothing is logged at all.
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("Debug-infos:");
            sb.append("\n OS Version: ").append(System.getProperty("os.version"))
              .append("(").append(Build.VERSION.INCREMENTAL).append(")"); // OS的版本
            sb.append("\n OS API Level: ").append(Build.VERSION.SDK_INT); // android系统的版本号  如23
            sb.append("\n Device: ").append(Build.DEVICE); // 设备名称
            sb.append("\n Model (and Product): ").append(Build.MODEL).append(" (").append(Build.PRODUCT).append(")");  // 设备名称和品牌：  如LenovoK50-c5

            sb.append("\n RELEASE: ").append(Build.VERSION.RELEASE);  // 系统版本字符串--用户可见的  如5.0.2
            sb.append("\n BRAND: ").append(Build.BRAND);  // 品牌名称  如Lenovo
            sb.append("\n DISPLAY: ").append(Build.DISPLAY);
            sb.append("\n CPU_ABI: ").append(Build.CPU_ABI);
            sb.append("\n CPU_ABI2: ").append(Build.CPU_ABI2);
            sb.append("\n UNKNOWN: ").append(Build.UNKNOWN);
            sb.append("\n HARDWARE: ").append(Build.HARDWARE);  // 硬件名  如wt88047
            sb.append("\n Build ID: ").append(Build.ID);  // 修订版本列表  如LMY47D
            sb.append("\n MANUFACTURER: ").append(Build.MANUFACTURER); // 硬件制造商  如LENOVO
            sb.append("\n SERIAL: ").append(Build.SERIAL);
            sb.append("\n USER: ").append(Build.USER);
            sb.append("\n HOST: ").append(Build.HOST);

            Log.e(TAG, "getting Device INFO"+sb.toString());
        } catch (Exception e) {
        }
    }   
}
