package com.dalnefen.merlin.client.metadata;

import com.dalnefen.merlin.client.views.MOMCFieldAutoCompleteDatabase;

/**
 * Interface implemented by metadata editors that can optionally provide auto-completion for the values
 * being edited.
 */
public interface MOMCAutoCompleteProviderInterface
{
  /**
   * Returns the database that supplies strings for auto completion in the editor configured by the
   * receiver.
   *
   * @return Current value.
   */
  public MOMCFieldAutoCompleteDatabase getFieldAutoCompleteDatabase();

  /**
   * Sets the database that supplies strings for auto completion in the editor configured by the
   * receiver.
   *
   * @param aDatabase Database to assign as value.
   */
  public void setFieldAutoCompleteDatabase(MOMCFieldAutoCompleteDatabase aDatabase);
}
