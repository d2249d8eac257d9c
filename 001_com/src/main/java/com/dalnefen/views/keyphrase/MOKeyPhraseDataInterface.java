package com.dalnefen.views.keyphrase;

import java.util.Map;

/**
* A simple data interface that corresponds to key-phrase string data.
*/
public interface MOKeyPhraseDataInterface {
  /**
  * Returns the key-phrase string value.
  */
  public String getKeyPhraseString();
  
  /**
  * Returns a map of the active key-phrase attributes.  This map may be empty,
  * but must not be null.  Map keys are implementation dependant, but they
  * must be strings.  As such the returned map is implementation specific, and
  * the keys returned from keySet() will be members of the implementation
  * specific set of attribute types.
  * <p>
  * The value entries of the map can be of any type.  It is up to the data 
  * implementation to return appropriate data.
  */
  public Map getKeyPhraseAttributes();
}
