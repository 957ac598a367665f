/*
 * Lists three coroutine states and builds an entries collection over them once, when the class
 * loads.
 */
package app.coroutine;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CoroutineState {
  COROUTINE_SUSPENDED,
  UNDECIDED,
  RESUMED;

  private static final EnumEntries stateIndex;

  static {
    stateIndex = EnumEntriesKt.enumEntries(values());
  }
}
