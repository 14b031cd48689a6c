/*
 * Bridges the terminal's contactless card reader and its printer into React Native. readNFCCard
 * runs on its own thread: it opens the reader, polls for a card for up to ten seconds, reads one
 * block as a hex string and settles its promise with that string. onClickAcion splits the same
 * steps by number (1 opens and detects, 2 reads, 3 closes), so its callers must send them in that
 * order. Both paths share the mMifareCardReader and cardData fields. printReceipt queues a fixed
 * sequence of text lines on the printer service, which ValvivexActivity.startApp initialises
 * before MainActivity opens, and settles its promise from the printer listener.
 */
package com.tormetia;

import android.widget.Toast;

import com.tormerix.aidl.OnPrinterListener;
import com.tormerix.models.TextPrintLine;
import com.tormerix.services.ServiceManager;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.pos.sdk.cardreader.PosCardReaderManager;
import com.pos.sdk.cardreader.PosMifareCardReader;
import com.pos.sdk.utils.PosByteArray;
import com.pos.sdk.utils.PosUtils;

public class MifareModule extends ReactContextBaseJavaModule {
  private static final String TAG = "MainActivity";
  public static final int REQUEST_PERMISSION = 1;
  /**
   * Reader handle shared by readNFCCard, onClickAcion and the private helpers. Each open replaces
   * it, so a call on one path changes the reader the other path uses.
   */
  private PosMifareCardReader mMifareCardReader = null;
  private int mCardType = -1;

    private String et_key = "FFFFFFFFFF";
    /**
     * Block number for mifareRead. It is parsed with Integer.parseInt on every read, so it must
     * hold a decimal integer string.
     */
    private String et_block = "0";
    private String et_write = "1234567890123456";

    /**
     * Last read result, kept across calls. readNFCCard and case 2 of onClickAcion overwrite it,
     * and case 2 stores "fail" when the read returns no data.
     */
    private String cardData = "";

  MifareModule(ReactApplicationContext context) {
    super(context);  
  }

  @ReactMethod
  public void readNFCCard(Promise mypromise) {
     // The work runs on a new thread because detection polls in a loop for up to 10000 ms, and the
     // bridge call returns at once without waiting for it.
     Thread thread=new Thread(new Runnable(){
          @Override
          public void run() {
            try {
              ReactApplicationContext context = getReactApplicationContext();
              PosCardReaderManager posCardReaderManager = PosCardReaderManager.getDefault(context);
              
              mMifareCardReader = posCardReaderManager.getMifareCardReader();
              mMifareCardReader.open();
              
              // The timeout is in milliseconds, measured against System.currentTimeMillis.
              // detectMifareCard returns nothing, so a missed card only shows up when the read
              // below returns null.
              detectMifareCard(10000);

               String mCardData = mifareRead();
              // A null result means read returned a nonzero status, and that is reported to
              // JavaScript as a timeout rejection.
              if(mCardData != null){
                cardData = mCardData;
                mMifareCardReader.close();
                mypromise.resolve(cardData);
              } else{
                mMifareCardReader.close();
                mypromise.reject("NFC Card Timeout Error", "No Nearby Card Detected. Try again.");
                
              }  

            } 
            catch (Exception e) {
              // The field is null here only if no reader has been obtained on any earlier call,
              // for example when getDefault throws on the first call.
              if (mMifareCardReader != null) {
                mMifareCardReader.close();
              }
              mypromise.reject("NFC Card Detection Error", e);
              
            }
          }    
      });
      thread.start();  
  }

  @ReactMethod
  public void onClickAcion(int id) {
    ReactApplicationContext context = getReactApplicationContext();
      
      // Nothing is returned to JavaScript; results stay in cardData. Case 1 must run before 2 or
      // 3, since those use mMifareCardReader without a null check.
      switch (id){
          case 1:
              mMifareCardReader = PosCardReaderManager.getDefault(context).getMifareCardReader();
              mMifareCardReader.open();
              // The same millisecond comparison applies, so this allows a 3 ms window. The loop
              // still runs at least one full pass, because its test is <=.
              detectMifareCard(3);
              break;
              
          case 2:
              String mCardData = mifareRead();
              if(mCardData != null){
                 cardData = mCardData; 
              } else{
                 cardData = "fail"; 
              } 
              break;
              
          case 3:
              mMifareCardReader.close();
              break;
      }      
  }

  /**
   * 用户读取mifare卡数据
   */
  private String  mifareRead() {
      int blockId = Integer.parseInt(et_block);
      PosByteArray posByteArray = new PosByteArray();
      // read fills posByteArray and returns a status. Only 0 counts as success; any other value
      // yields null, which both callers treat as failure.
      int ret = mMifareCardReader.read(blockId, posByteArray);
      if (ret != 0) {
          return null;
      }
      return PosUtils.bytesToHexString(posByteArray.buffer);
  }

  /**
   * Tries each supported card type until one is detected or the timeout runs out.
   * A detected card leaves the reader open; on timeout the reader is closed.
   */
  private void detectMifareCard(int timeout) {

      // The loop runs while elapsed time is <= timeout, so even a timeout of 0 gives one pass.
      long tsLong = System.currentTimeMillis();
      while (System.currentTimeMillis() - tsLong <= timeout) {
          if (mMifareCardReader == null) {
              continue;
          }
          // Each pass tries the types 1, 2, 4 and 8 in that order. The first type for which detect
          // returns 0 ends the search, with the reader still open and that type left set for the
          // read.
          mMifareCardReader.setCardType(1);
          if (mMifareCardReader.detect() == 0) {
              return;
          }

          mMifareCardReader.setCardType(2);
          if (mMifareCardReader.detect() == 0) {
              return;
          }

          mMifareCardReader.setCardType(4);
          if (mMifareCardReader.detect() == 0) {
              return;
          }

          mMifareCardReader.setCardType(8);
          if (mMifareCardReader.detect() == 0) {
              return;
          }
          
      }
      // Reached only when no type was detected before the time ran out.
      mMifareCardReader.close();
  }

  @Override
  public String getName() {
    return "MifareModule";
  }

  /**
   * The promise is settled by the printer listener below, or rejected when building the receipt
   * throws.
   */
  @ReactMethod
  public void printReceipt(ReadableArray lineItems, ReadableArray chargesArray, String receivedfrom, String businesstitle, String businessaddress, String businessnumber, String businesstin, String receiptNumber, String date, String cashier, String Subtotal, String Total, String cashprinter, String discount, String footer1, String footer2, final Promise promise){
    
    Toast.makeText(getReactApplicationContext(), "Print fail " + lineItems, Toast.LENGTH_LONG).show();
    try {
        // prepare parameter
        ServiceManager.getInstence().getPrinter().setPrintTypesettingType(2);
        ServiceManager.getInstence().getPrinter().cleanCache();
        // A single TextPrintLine is reused for every line. Type, position and size carry over
        // between lines, so the position set to 0 below applies to every line until it is set back
        // to 1 near the end.
        TextPrintLine line = new TextPrintLine();
        // set parameter
        line.setType(0);
        line.setPosition(1);
        line.setSize(24);
        // add text
        line.setContent(receivedfrom); 
        ServiceManager.getInstence().getPrinter().setLineSpace(1);  
        ServiceManager.getInstence().getPrinter().addPrintLine(line);     
        line.setContent(businesstitle);    
        ServiceManager.getInstence().getPrinter().addPrintLine(line);
        ServiceManager.getInstence().getPrinter().setLineSpace(1);
        line.setContent(businessaddress);
        ServiceManager.getInstence().getPrinter().addPrintLine(line);
        ServiceManager.getInstence().getPrinter().setLineSpace(1);
        line.setContent(businessnumber);
        ServiceManager.getInstence().getPrinter().addPrintLine(line);             
        line.setPosition(0);
        line.setContent(businesstin);
        ServiceManager.getInstence().getPrinter().setLineSpace(1);
        ServiceManager.getInstence().getPrinter().addPrintLine(line);
        line.setContent(receiptNumber);
        ServiceManager.getInstence().getPrinter().setLineSpace(1);
        ServiceManager.getInstence().getPrinter().addPrintLine(line);
        line.setContent(date);
        ServiceManager.getInstence().getPrinter().setLineSpace(1);
        ServiceManager.getInstence().getPrinter().addPrintLine(line);
        line.setContent(cashier);
        ServiceManager.getInstence().getPrinter().setLineSpace(1);
        ServiceManager.getInstence().getPrinter().addPrintLine(line);

        // Each non-null item adds two lines: its name, then a row with unit price, quantity and
        // line total. Null entries are skipped.
        for(int i=0; i<lineItems.size(); i++){
          ReadableMap item = lineItems.getMap(i);
          if(item != null){
              String name = item.getString("name");
              int qty = item.getInt("quantity");
              String unitprice = item.getString("unit_price");
              String sellLinetotal = item.getString("sell_price_inc_tax");
              line.setContent(name);
              ServiceManager.getInstence().getPrinter().addPrintLine(line);
              ServiceManager.getInstence().getPrinter().setLineSpace(1);
              // For example, unit price "50.00", quantity 2 and total "100.00" give twelve spaces
              // followed by "50.00   2    100.00".
              line.setContent("            " + unitprice + "   " + qty + "    " + sellLinetotal);
              ServiceManager.getInstence().getPrinter().setLineSpace(1);
              ServiceManager.getInstence().getPrinter().addPrintLine(line);
          }
        }

        line.setContent(Subtotal);
        ServiceManager.getInstence().getPrinter().setLineSpace(1);
        ServiceManager.getInstence().getPrinter().addPrintLine(line);
        line.setContent(Total);
        ServiceManager.getInstence().getPrinter().setLineSpace(1);
        ServiceManager.getInstence().getPrinter().addPrintLine(line);
        line.setContent(cashprinter);
        ServiceManager.getInstence().getPrinter().setLineSpace(1);
        ServiceManager.getInstence().getPrinter().addPrintLine(line);
        line.setContent(discount);
        ServiceManager.getInstence().getPrinter().setLineSpace(1);
        ServiceManager.getInstence().getPrinter().addPrintLine(line);
        line.setContent(footer1);
        ServiceManager.getInstence().getPrinter().setLineSpace(1);
        ServiceManager.getInstence().getPrinter().addPrintLine(line);
        line.setContent(footer2);
        ServiceManager.getInstence().getPrinter().setLineSpace(1);
        ServiceManager.getInstence().getPrinter().addPrintLine(line);

        // Charges print after the footers. amount is a double, so Java's double formatting is
        // used: 12.5 prints as "12.5" and 10 as "10.0".
        for(int i=0; i<chargesArray.size(); i++){
          ReadableMap item = chargesArray.getMap(i);
          if(item != null){
              String label = item.getString("label");
              double amount = item.getDouble("amount");
              line.setContent(label + "                           " + amount);
              ServiceManager.getInstence().getPrinter().setLineSpace(1);
              ServiceManager.getInstence().getPrinter().addPrintLine(line);
          }
        }

        line.setPosition(1);
        line.setContent("Thank You"); 
        ServiceManager.getInstence().getPrinter().setLineSpace(2);         
        ServiceManager.getInstence().getPrinter().addPrintLine(line);
        line.setContent("Powered by Ignite");  
        ServiceManager.getInstence().getPrinter().addPrintLine(line);
        ServiceManager.getInstence().getPrinter().setLineSpace(1); 
        // Two lines made only of spaces end the job, after the closing text.
        line.setContent("                                         ");         
        ServiceManager.getInstence().getPrinter().addPrintLine(line);
        line.setContent("                                         ");  
        ServiceManager.getInstence().getPrinter().addPrintLine(line);  
        // begin to print
        ServiceManager.getInstence().getPrinter().beginPrint(new OnPrinterListener() {
            @Override
            public void onStart() {
               
            }

            @Override
            public void onFinish() {
               promise.resolve("done");
            }

            @Override
            public void onError(int errorCode, String msg) {
              promise.reject("Valvivex Printer Error", msg);
            }
        });    
    } catch (Exception e) {
        e.printStackTrace();
        promise.reject("Valvivex Printer Error", e);
    }
  }  
}
