package com.dalnefen.views.keyphrase.hierarchy;

import java.util.HashMap;
import java.util.Map;

/**
 * The <code>MOKeyPhraseHierarchyNodeInterface</code> implementation class.
 */
public class MODefaultKeyPhraseHierarchyNode implements MOKeyPhraseHierarchyNodeInterface
{
   /**
    * Equality compares this parent chain recursively, so two nodes with equal full strings but
    * different parent structure are not equal.
    */
   private MOKeyPhraseHierarchyNodeInterface  _parentNode;
   private String                 _keyphrase;
   /**
    * Built once on first use and never reset, so the parent chain and key phrase must not change
    * after construction.
    */
   private String                 _cachedKeyPhraseStr;
   private Map<Object, Object>    _attrs;
   /**
    * Zero means "not yet computed"; a string whose lowercased hash is really zero is recomputed on
    * every call.
    */
   private int                    _hashCode;
   
   /**
    * Constructor.
    * @param keyphrase The node's key phrase.
    */
   public MODefaultKeyPhraseHierarchyNode(String keyphrase)
   {
      this(null, keyphrase);
   }
   
   /**
    * Constructor.
    * @param parent The parent node.
    */
   public MODefaultKeyPhraseHierarchyNode(   MOKeyPhraseHierarchyNodeInterface parent,
                                             String keyphrase)
   {
      _init(parent, keyphrase);
   }
   
   // ============================= ACCESSORS =================================
   
   // MOKeyPhraseHierarchyNodeInterface
   public String  getHierarchyNodeKeyPhrase()
   {
      return _keyphrase;
   }
   
   public MOKeyPhraseHierarchyNodeInterface  getParentHierarchyNode()
   {
      return _parentNode;
   }

   // MOKeyPhraseDataInterface
   public String  getKeyPhraseString()
   {
      // The full string joins every ancestor's phrase with the separator, e.g. parent "a" and
      // phrase "b" give "a-b".
      if (_cachedKeyPhraseStr != null)
      {
         return _cachedKeyPhraseStr;
      }
      
      StringBuilder     strBuilder = new StringBuilder(256);
      MOKeyPhraseHierarchyNodeInterface parent = getParentHierarchyNode();
      
      if (parent != null)
      {
         strBuilder.append(parent.getKeyPhraseString());
         strBuilder.append(HIERARCHY_SEPARATOR_CHAR);
      }
      
      strBuilder.append(getHierarchyNodeKeyPhrase());
      _cachedKeyPhraseStr = strBuilder.toString();
      
      return _cachedKeyPhraseStr;
   }
   
   
   /**
    * Returns this node's attribute map, which is created on first use.
    */
   public Map  getKeyPhraseAttributes()
   {
      if (_attrs == null)
      {
         _attrs = new HashMap<Object, Object>();
      }
      
      return _attrs;
   }
   
   public int  hashCode()
   {
      // Lowercasing keeps this consistent with equals, which compares full strings ignoring case.
      if (_hashCode == 0)
      {
         // The key phrase string is case insensitive, so our hash code 
         // should be as well...
         _hashCode = getKeyPhraseString().toLowerCase().hashCode();
      }
      
      return _hashCode;
   }
   
   /**
    * If 2 objects have the same parent and key phrase string, they are
    * considered equal.
    */
   public boolean equals(Object other)
   {
      if (other == this)
      {
         return true;
      }
      
      boolean    isEqual = false;
      
      if (other instanceof MOKeyPhraseHierarchyNodeInterface)
      {
         MOKeyPhraseHierarchyNodeInterface otherNode = 
                                       (MOKeyPhraseHierarchyNodeInterface)other;
         MOKeyPhraseHierarchyNodeInterface thisParent = getParentHierarchyNode();
         MOKeyPhraseHierarchyNodeInterface otherParent = otherNode.getParentHierarchyNode();
         
         // A node equals another only if both have no parent, or both parents are equal and the
         // full strings match ignoring case.
         if (thisParent != null)
         {
            if (thisParent.equals(otherParent))
            {
               // The key phrase string is case insensitive
               isEqual = getKeyPhraseString().equalsIgnoreCase(
                                          otherNode.getKeyPhraseString());
            }
         }
         else if (otherParent == null)
         {
            // The key phrase string is case insensitive
            isEqual = getKeyPhraseString().equalsIgnoreCase(
                                       otherNode.getKeyPhraseString());
         }
      }
      
      return isEqual;
   }

   /**
    * Delegates to {@link #getKeyPhraseString()}.
    */
   public String  toString()
   {
      return getKeyPhraseString();
   }
   
   // ========================= PRIVATE METHODS ===============================

   /**
    * @param parent The parent node, if any.
    * @param keyphrase The node's key phrase.
    */
   private void   _init(   MOKeyPhraseHierarchyNodeInterface parent, 
                           String keyphrase)
   {
      // A null key phrase is stored as an empty string so the string building and hashing never
      // see null.
      if (keyphrase == null)
      {
         keyphrase = "";
      }
      
      _parentNode = parent;
      _keyphrase = keyphrase;
   }
   
}
