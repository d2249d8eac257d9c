package com.dalnefen.views.keyphrase.hierarchy;

import com.dalnefen.views.keyphrase.MOKeyPhraseDataInterface;

/**
 * Represents a hierarchical key phrase structure. Hierarchies represent 
 * unique strings. A hierarchy is a structure that allows for ordering of
 * key phrases such that all complex key phrases can be used in search 
 * auto-complete purposes. How key phrases look depends on how the 
 * hierarchies implemented.
 */
public interface MOKeyPhraseHierarchyNodeInterface extends MOKeyPhraseDataInterface
{
   /**
    * The separator character that separates hierarchy node key phrase
    * Strings from each other.
    */
   char        HIERARCHY_SEPARATOR_CHAR = '-';
   
   /**
    * The complete string representation of the key phrase this node 
    * represents.
    */
   String      getKeyPhraseString();
   
   /**
    * @return the parent key phrase hierarchy that contains this hierarchy
    * node.
    */
   MOKeyPhraseHierarchyNodeInterface   getParentHierarchyNode();
   
   /**
    * @return the key phrase string that only this node represents.
    */
   String      getHierarchyNodeKeyPhrase();
   
}
