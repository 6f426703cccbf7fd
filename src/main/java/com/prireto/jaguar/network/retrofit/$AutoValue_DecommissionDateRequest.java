/*
 * Gives the propertyless request its value semantics, with no fields to compare or print.
 */
package com.prireto.jaguar.network.retrofit;

abstract class $AutoValue_DecommissionDateRequest extends DecommissionDateRequest {

  $AutoValue_DecommissionDateRequest() {
  }

  @Override
  public String toString() {
    return "DecommissionDateRequest{"
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    // Any DecommissionDateRequest equals any other, so the hash must be a constant.
    return (o == this) || (o instanceof DecommissionDateRequest);
  }

  @Override
  public int hashCode() {
    int h = 1;
    return h;
  }

}
