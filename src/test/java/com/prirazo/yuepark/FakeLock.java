package com.prirazo.yuepark;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.prirazo.yuepark.service.BluetoothLEService;
import com.prirazo.yuepark.service.SampleGattAttributes;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * A parking lock in reach of the phone, played by Robolectric's Bluetooth shadows. Creating one
 * turns the phone's Bluetooth LE on and lets screens bind a real BluetoothLEService.
 * advertise() hands every scan running a record whose hex holds the lock's hex id; connectGatt is
 * answered connected, with one service holding the NOTIFY characteristic. Once the app has
 * switched its notifications on, each frame written there ('F' lower, 'G' raise, 'L' status) is
 * answered with notifications of at most 20 bytes: 'N' lowered, 'O' raised ('n'/'o' when
 * failing), and for 'L' a battery frame 'P' then a 34-byte status frame 'l'. Everything the lock
 * sends arrives through the main looper.
 * <pre>
 * FakeLock lock = new FakeLock("30300006");   // before the screen binds the service
 * ... open the screen, idle the main looper ...
 * lock.advertise();                           // the screen finds it and connects
 * </pre>
 */
public class FakeLock {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** The lock's work mode, 0 or 1, reported in the status frame. */
    public int mode;
    /** When set, lower and raise are answered with their failure letter. */
    public boolean failing;
    /** The command letter of every frame the lock received. */
    public final List<Character> commands = new ArrayList<>();
    private final String hexId;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private boolean lowered, notifying;

    /** hexId: hex text the lock advertises, e.g. its lock number "30300006" or password. */
    public FakeLock(String hexId) {
        this.hexId = hexId;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Robolectric binds no service by itself: screens binding BluetoothLEService get a real one.
        Intent bind = new Intent(app, BluetoothLEService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.buildService(BluetoothLEService.class, bind).create().get().onBind(bind));
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(hexId);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
    }

    /** Sends one advertisement to the scans running now; false when nothing scans. */
    public boolean advertise() {
        byte[] id = new byte[hexId.length() / 2];
        for (int i = 0; i < id.length; i++) {
            id[i] = (byte) Integer.parseInt(hexId.substring(2 * i, 2 * i + 2), 16);
        }
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(new byte[] {2, 1, 6, (byte) (id.length + 1), (byte) 0xFF}, 0, 5);
        record.write(id, 0, id.length);
        List<BluetoothAdapter.LeScanCallback> scans = new ArrayList<>(shadowOf(adapter).getLeScanCallbacks());
        for (BluetoothAdapter.LeScanCallback scan : scans) {
            scan.onLeScan(device, -60, record.toByteArray());
        }
        return !scans.isEmpty();
    }

    /** The lock drops the link, as when it goes out of reach. */
    public void disconnect() {
        shadowOf(gatt).notifyDisconnection(ADDRESS);
    }

    private void onConnect(BluetoothGatt newGatt) {
        gatt = newGatt;
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString(SampleGattAttributes.NOTIFY),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(notify);
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        // The app's callback hears everything as before; the lock also hears each write.
        final BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                notifying &= newState == BluetoothProfile.STATE_CONNECTED;
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                notifying = Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, descriptor.getValue());
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                // The lock answers only over a link whose notifications the app switched on.
                if (!shadow.isConnected() || !notifying) {
                    return;
                }
                for (byte[] reply : answer(c.getValue())) {
                    for (int i = 0; i < reply.length; i += 20) {
                        byte[] piece = Arrays.copyOfRange(reply, i, Math.min(reply.length, i + 20));
                        main.post(() -> {
                            c.setValue(piece);
                            app.onCharacteristicChanged(g, c, piece);
                        });
                    }
                }
            }
        });
        main.post(() -> shadow.notifyConnection(ADDRESS));
    }

    private List<byte[]> answer(byte[] frame) {
        char command = (char) frame[4];
        commands.add(command);
        List<byte[]> replies = new ArrayList<>();
        if (command == 'F' || command == 'G') {
            char done = command == 'F' ? 'N' : 'O';
            if (!failing) {
                lowered = command == 'F';
            }
            replies.add(frame(failing ? Character.toLowerCase(done) : done, "0"));
        } else if (command == 'L') {
            replies.add(frame('P', "80"));
            String clock = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date());
            // '0', mode, lock state (1 down, 2 up), fuse, gateway, channel, -, berth state,
            // sensitivity, voltage 1.2, firmware 1.0, clock.
            replies.add(frame('l', "0" + mode + (lowered ? '1' : '2') + "011005" + "12" + "10" + clock));
        }
        return replies;
    }

    /** FD FE FF len letter body xor 0A. */
    private static byte[] frame(char letter, String body) {
        byte[] f = new byte[body.length() + 7];
        f[0] = (byte) 0xFD;
        f[1] = (byte) 0xFE;
        f[2] = (byte) 0xFF;
        f[3] = (byte) f.length;
        f[4] = (byte) letter;
        for (int i = 0; i < body.length(); i++) {
            f[5 + i] = (byte) body.charAt(i);
        }
        for (int i = 0; i < f.length - 2; i++) {
            f[f.length - 2] ^= f[i];
        }
        f[f.length - 1] = 0x0A;
        return f;
    }
}
