/*
 * Invokes hidden BluetoothDevice methods by name through reflection. Each helper looks up a method
 * on the class passed in, calls it on the given device and returns its Boolean result as a
 * boolean. Nothing is shared between calls beyond the constant method names. createBond,
 * removeBond, cancelPairingUserInput and cancelBondProcess pass reflection failures on to the
 * caller, while setPin catches them, prints the stack trace and returns false.
 */
package com.dalnolio.ble;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A wrapper layer for accessing the non-API methods of the standard Android
 * BluetoothDevice class
 */

public class BluetoothBondHelper {

    // bluetoothdevice private methods name
    private static final String CREATE_BOND = "createBond";

    private static final String REMOVE_BOND = "removeBond";

    private static final String SET_PIN = "setPin";

    private static final String CANCEL_PAIRING_USER_INPUT = "cancelPairingUserInput";

    private static final String CANCEL_BOND_PROCESS = "cancelBondProcess";

    public static void dumpMembers(Class clazz) {

        try {
            Method methods[] = clazz.getMethods();
            for (int i = 0; i < methods.length; i++) {
            }

            Field fields[] = clazz.getFields();
            for (int i = 0; i < fields.length; i++) {
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * getMethod finds public methods, inherited ones included. A missing method surfaces as
     * NoSuchMethodException, and an exception thrown inside the call arrives as an
     * InvocationTargetException wrapping it.
     */
    public static boolean createBond(Class btClass, BluetoothDevice btDevice)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        Method createBondMethod = btClass.getMethod(CREATE_BOND);
        Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
        return returnValue;

    }

    /**
     * Set the PIN for pairing to a remote Bluetooth device.
     *
     */
    public static boolean setPin(Class btClass, BluetoothDevice btDevice, String str) {

        try {
            // getDeclaredMethod also sees non-public methods, but only those declared by btClass
            // itself, not inherited ones, and it matches the single byte[] parameter.
            Method removeBondMethod = btClass.getDeclaredMethod(SET_PIN, new Class[]{byte[].class});
            // The PIN string becomes bytes in the platform default charset, so a PIN such as 1234
            // is passed as four bytes.
            Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice,
                    new Object[]{str.getBytes()});

            // The outcome is logged at error level under the tag returnValue before it is
            // returned.
            Log.e("returnValue", "" + returnValue);
            return returnValue;
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the lookup or the call failed, so the PIN was not set.
        return false;
    }

    public static boolean removeBond(Class btClass, BluetoothDevice btDevice)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        Method removeBondMethod = btClass.getMethod(REMOVE_BOND);
        Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);
        return returnValue;

    }

    public static boolean cancelPairingUserInput(Class btClass, BluetoothDevice btDevice)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method createBondMethod = btClass.getMethod(CANCEL_PAIRING_USER_INPUT);
        Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
        // Prints the result to standard output before returning it.
        System.out.println("cancel pair user input--->" + returnValue);
        return returnValue;
    }

    public static boolean cancelBondProcess(Class btClass, BluetoothDevice btDevice)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method createBondMethod = btClass.getMethod(CANCEL_BOND_PROCESS);
        Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);

        return returnValue.booleanValue();
    }

}
