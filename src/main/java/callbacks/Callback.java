package callbacks;

/**
 * Each method is a no-argument notification, and implementers must supply all eleven.
 */
public interface Callback {
  void onCallbackM();
  void onCallbackS();
  void onCallbackX1();
  void onCallbackI1();
  void onCallbackMSmall();
  void onCallbackN();
  void onCallbackR();
  void onCallbackV0();
  void onCallbackW();
  void onCallbackW0();
  void onCallbackY();
}
