package org.ixtetor.freemapper.sample;

import org.ixtetor.freemapper.Field;
import org.ixtetor.freemapper.FreeMapper;

/**
 * Sample @FreeMapper type: one row of an account table. Its owner comes from Owned, and getLabel,
 * which is not abstract, is no property.
 */
@FreeMapper
public interface Account extends Owned {

  /**
   * The mapper reads column account_id, but still calls setId.
   */
  @Field(name = "account_id")
  int getId();

  boolean isActive();

  /** Null when the row holds SQL NULL. */
  Long getBalance();

  /**
   * Not abstract, so it is no property and Builder needs no setLabel.
   */
  default String getLabel() {
    return getOwner() + "#" + getId();
  }

  /**
   * Collects the values that map() reads, then builds an immutable Account.
   */
  class Builder {

    private int id;

    private String owner;

    private boolean active;

    private Long balance;

    public Builder setId(int id) {
      this.id = id;
      return this;
    }

    public Builder setOwner(String owner) {
      this.owner = owner;
      return this;
    }

    public Builder setActive(boolean active) {
      this.active = active;
      return this;
    }

    public Builder setBalance(Long balance) {
      this.balance = balance;
      return this;
    }

    public Account build() {
      return new Value(id, owner, active, balance);
    }

    /**
     * Component names equal the getter names, so the record's accessors implement Account.
     */
    private record Value(int getId, String getOwner, boolean isActive, Long getBalance) implements Account { }

  }

  /** Exposes the generated map(ResultSet) as Account.Mapper.map(rs). */
  class Mapper extends Account_Mapper { }

}

/**
 * Declares a getter that Account inherits.
 */
interface Owned {

  String getOwner();

}
