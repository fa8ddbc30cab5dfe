// Written as the data-binding compiler generates it (the build has no data-binding compiler).
package com.obrono.intelli;

public class BR {
  public static final int _all = 0;
}
