package com.dalnefen.views.keyphrase;

/**
* An interface that provides key-phrase data information.
*/
public interface MOKeyPhraseDataSourceInterface {
  /**
  * Returns the closest match for this key phrase.  This could be input key
  * phrase data object or alternatively it could be a different object.
  */
  public MOKeyPhraseDataInterface closestMatchForKeyPhrase(MOKeyPhraseDataInterface keyPhraseData);
  
  /**
  * Returns true/false as to whether or not the given key phrase object
  * corresponds to a key phrase within the data source.
  * This is really a check to see if there is an exact match for the key
  * phrase data object, and not just for the literal key phrase string.
  */
  public boolean isKeyPhrase(MOKeyPhraseDataInterface keyPhraseData);
  
  /**
  * Returns the number of key-phrase data objects that the data source has.
  */
  public int getKeyPhraseCount();
  
  /**
  * Returns the key-phrase data object at the given index. The index must be
  * within bounds so that 0 <= index < getKeyPhraseCount();
  */
  public MOKeyPhraseDataInterface getKeyPhraseAtIndex(int index);
}
