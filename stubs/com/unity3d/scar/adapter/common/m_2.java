// Stand-in for the Unity Ads SCAR host's error base class: an error code, a message and its arguments; the
// subclass names the domain.
package com.unity3d.scar.adapter.common;

import java.util.Arrays;

public abstract class m_2 {
  private final c_2 code;
  private final String description;
  private final Object[] errorArguments;

  public m_2(c_2 code, String description, Object... errorArguments) {
    this.code = code;
    this.description = description;
    this.errorArguments = errorArguments;
  }

  public abstract String getDomain();

  public c_2 getCode() {
    return code;
  }

  public String getDescription() {
    return description;
  }

  public Object[] getErrorArguments() {
    return errorArguments;
  }

  @Override
  public String toString() {
    return getDomain() + " " + code + ": " + description + " " + Arrays.toString(errorArguments);
  }
}
