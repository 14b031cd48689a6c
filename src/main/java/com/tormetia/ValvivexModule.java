/*
 * Exposes an ECR SDK's TCP/IP terminal commands to React Native as promise methods. initialize
 * must run first: it stores a connection instance in a static field. Every other method except
 * isConnected dereferences that field, and getEcrCore hands it to other Java code. Until
 * initialize runs, those methods reject with the caught exception. Each transaction method parses
 * the port string and builds a payload of semicolon-separated fields ending in "!". It sends the
 * payload with a numeric command code and resolves with the SDK's reply string. Any exception,
 * including a non-numeric port, becomes a rejection with a fixed error code.
 */
package com.tormetia;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.valvivex.ecr.sdk.ConnectionManager;
import com.valvivex.ecr.sdk.api.ECRImpl;
import com.valvivex.ecr.sdk.api.listener.ECRCore;

public class ValvivexModule extends ReactContextBaseJavaModule {
  ValvivexModule(ReactApplicationContext context) {
    super(context);
  }

  /**
   * The field is static, so it outlives any one module instance and is shared by all of them.
   */
  private static ECRCore ecrObj;

  public static ECRCore getEcrCore() {
     return ecrObj;
  }

  @Override
  public String getName() {
    return "ValvivexModule";
  }

  @ReactMethod
  public void initialize(final Promise mypromise) {
      try {
          ecrObj = ECRImpl.getConnectInstance();
          mypromise.resolve(1);

      }catch (Exception e){
          mypromise.reject("Initialize Valvivex SDK Error", e);

      }
  }        
  
  @ReactMethod
  public void connect(String ip, String port, final Promise mypromise) {
      try {
          int mPort = Integer.parseInt(port);
          // The promise resolves with whatever doTCPIPConnection returns, unchanged.
          mypromise.resolve(ecrObj.doTCPIPConnection(ip, mPort));

      }catch (Exception e){
          mypromise.reject("Connection Valvivex", e);
      }
  }
  @ReactMethod
  public void disconnect(final Promise mypromise){
      try {
          ecrObj.doDisconnection();
          mypromise.resolve(1);
      }catch (Exception e) {
          mypromise.reject("Disconnection Valvivex", e);
      }
  }
  @ReactMethod
  public void isConnected(final Promise myPromise){
      try {
          // This asks the ConnectionManager singleton directly and does not touch ecrObj.
          myPromise.resolve(ConnectionManager.instance().isConnected());
          
      }catch (Exception e){
          myPromise.reject("DeviceStatus Valvivex", e);
      }
  }
    
  @ReactMethod
  public void registerTerminal(String ip, String port, String registration_code, String device_name, String API_ACCESS_KEY, final Promise mypromise){
      
      try {
          int mPort = Integer.parseInt(port);
          // registration request
          int ecrCommand = 17;
          
          // For example, registration code "ABC123" and device name "Till1" give the payload
          // "ABC123;Till1!".
          String payload = registration_code+";"+device_name+"!";
          String result = ecrObj.doTCPIPTransaction(ip, mPort, payload, ecrCommand, API_ACCESS_KEY);
          
          mypromise.resolve(result);
      }catch (Exception e){
          mypromise.reject("Register Terminal Valvivex", e);
      }
  }

  @ReactMethod
  public void startSession(String ip, String port, String merchant_id, String terminal_id, String API_ACCESS_KEY, final Promise mypromise){

      try {
          int mPort = Integer.parseInt(port);

          // session initialization
          int ecrCommand = 18;

          // Adding the char '!' to a String appends the character, so this payload has the same
          // form as the ones built with "!".
          String payload = merchant_id + ";" + terminal_id + '!';
          String result = ecrObj.doTCPIPTransaction(ip, mPort, payload, ecrCommand, API_ACCESS_KEY);

          mypromise.resolve(result);
      }catch (Exception e){
          mypromise.reject("Start Session Valvivex", e);

      }
  }
  @ReactMethod
  public void initiatePayment(String ip, String port, String merchant_id, String amount_in_cents, String transaction_reference, String transaction_type, String dev_password, final Promise mypromise){

        try {
            // The amount is truncated, not rounded: "1999.7" becomes 1999.7, then 1999, then
            // "1999". Values beyond the int range clamp to Integer.MAX_VALUE or MIN_VALUE under
            // Java's double-to-int narrowing.
            double amount_in_cents_float = Double.parseDouble(amount_in_cents);
            int amount_in_int = (int) amount_in_cents_float;
            String amount_in_cents_string = String.valueOf(amount_in_int);

            int mPort = Integer.parseInt(port);
            // sale authorization
            int ecrCommand = 0;
            // For example, merchant "M1", amount "1999", reference "R42" and type "SALE" give
            // "M1;1999;R42;SALE!".
            String payload = merchant_id + ";" + amount_in_cents_string + ";" + transaction_reference + ";" + transaction_type + "!";

            // Here the last argument to doTCPIPTransaction is the hashed password, whereas the
            // session and registration commands pass API_ACCESS_KEY unchanged.
            dev_password = ecrObj.computeSha256Hash(dev_password); // SHA-256 hash of the password

            String result = ecrObj.doTCPIPTransaction(ip, mPort, payload, ecrCommand, dev_password);
            mypromise.resolve(result);
        } catch (Exception e){
            mypromise.reject("Initializing Payment Valvivex", e);
        }

      
  }
  @ReactMethod
  public void endSession(String ip, String port, String merchant_id, String terminal_id, String API_ACCESS_KEY, final Promise mypromise){
      try {
          int mPort = Integer.parseInt(port);
          // session end
          int ecrCommand = 19;
          // The payload has the same form as in startSession; only the command code differs, 19
          // instead of 18.
          String payload = merchant_id + ";" + terminal_id + "!";
          String result = ecrObj.doTCPIPTransaction(ip, mPort, payload, ecrCommand, API_ACCESS_KEY);
          mypromise.resolve(result);
      }catch (Exception e){
          mypromise.reject("End Session Valvivex", e);
      }
  }
}
