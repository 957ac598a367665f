package app.coroutine;

import nh.a_2;
import nh.b_2;

public enum CoroutineState {
  COROUTINE_SUSPENDED,
  UNDECIDED,
  RESUMED;

  private static final a_2 stateIndex;

  static {
    // values() is in declaration order, so reordering the constants changes what is passed here.
    stateIndex = b_2.a(values());
  }
}
