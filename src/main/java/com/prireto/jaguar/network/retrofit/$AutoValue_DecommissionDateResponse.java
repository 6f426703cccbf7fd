/*
 * Holds the one supportuntil string of a DecommissionDateResponse and bases equality, hashing and
 * toString on that string alone, so two responses with equal strings are interchangeable.
 */
package com.prireto.jaguar.network.retrofit;

abstract class $AutoValue_DecommissionDateResponse extends DecommissionDateResponse {

  private final String supportuntil;

  $AutoValue_DecommissionDateResponse(
      String supportuntil) {
    // Rejecting null here means supportuntil() never returns null, which lets equals and hashCode
    // call methods on it without a check.
    if (supportuntil == null) {
      throw new NullPointerException("Null supportuntil");
    }
    this.supportuntil = supportuntil;
  }

  @Override
  public String supportuntil() {
    return supportuntil;
  }

  @Override
  public String toString() {
    return "DecommissionDateResponse{"
        + "supportuntil=" + supportuntil
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof DecommissionDateResponse) {
      DecommissionDateResponse that = (DecommissionDateResponse) o;
      return (this.supportuntil.equals(that.supportuntil()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.supportuntil.hashCode();
    return h;
  }

}
