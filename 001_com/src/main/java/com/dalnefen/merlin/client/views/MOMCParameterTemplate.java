/*
 * Wraps one Preferences node as a named parameter template. The constructor reads the display name
 * from the node and rejects nodes without one; every other value lives only in the node. Parameter
 * specifiers are written by the saver into one string value and read back by the loader through a
 * byte stream. Identity, equality and hashing all come from the node, so two wrappers around the
 * same node path are equal.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.merlin.core.MOMCPrefsException;
import com.dalnefen.views.parameter.MOParameterSetController;
import com.dalnefen.views.parameter.MOParameterSpecifierInterface;
import com.dalnefen.views.parameter.MOParameterSpecifierLoader;
import com.dalnefen.views.parameter.MOParameterSpecifierSaver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
   A parameter template persisted in a preferences node.
*/
public class MOMCParameterTemplate
{
  public static final String NAME_KEY = "name";
  public static final String PARAMETER_SPECIFIERS_KEY = "parameterSpecifiers";

  public MOMCParameterTemplate(Preferences templateNode) throws MOMCPrefsException
  {
    // The name is read once here, so later changes to the node's name key are not seen by
    // templateName.
    _init(templateNode, templateNode.get(NAME_KEY, null));
  }

  public Preferences persistentStorage()
  {
    return _templatePrefsNode;
  }

  public Object templateIdentifier()
  {
    // This is the node's own name, which can differ from the name value stored inside it.
    return persistentStorage().name();
  }

  public String templateName()
  {
    return _templateName;
  }

  public void copyFromParameterTemplate(MOMCParameterTemplate fromTemplate)
  {
    Preferences thesePrefs = persistentStorage();
    Preferences otherPrefs = fromTemplate.persistentStorage();
    try {
      String[] keys = otherPrefs.keys();
      for (int i = 0; i < keys.length; ++i) {
        // Every key except the name is copied, compared case-insensitively, so the target keeps
        // its own display name; keys only the target has are left as they are.
        if (!keys[i].equalsIgnoreCase(NAME_KEY)) {
          thesePrefs.put(keys[i], otherPrefs.get(keys[i], null));
        }
      }
    } catch (BackingStoreException bse) {
      // A backing-store failure while listing keys is printed and not rethrown, so the copy can
      // end having done nothing.
      bse.printStackTrace();
    }
  }

  /**
    Load the parameter specifiers for this template.

    @param psc The parameter set controller handed to the specifier loader.
  */
  public MOParameterSpecifierInterface[] loadParameterSpecifiers(
                                      MOParameterSetController psc)
    throws IOException
  {
    // A missing or empty specifier value yields this empty array rather than null.
    MOParameterSpecifierInterface[] retVal = new MOParameterSpecifierInterface[0];
    String props = persistentStorage().get(PARAMETER_SPECIFIERS_KEY, null);
    if (props != null && props.length() > 0) {
      // getBytes with no argument encodes with the platform default charset.
      InputStream stream = new ByteArrayInputStream(props.getBytes());
      MOParameterSpecifierLoader loader = new MOParameterSpecifierLoader(psc);
      retVal = loader.load(stream);
      stream.close();
    }
    return retVal;
  }

  public void storeParameterSpecifiers(MOParameterSpecifierInterface[] specs)
    throws IOException
  {
    StringWriter writer = new StringWriter(2048);
    MOParameterSpecifierSaver saver = new MOParameterSpecifierSaver(specs);
    saver.save(writer);
    Preferences storage = persistentStorage();
    try {
      storage.put(PARAMETER_SPECIFIERS_KEY, writer.toString());
      // flush pushes the change to the backing store; its failure is rethrown as an IOException
      // that carries only the message.
      storage.flush();
    } catch (BackingStoreException bse) {
      bse.printStackTrace();
      throw new IOException(bse.getMessage());
    }
  }

  public boolean equals(Object other)
  {
    boolean retVal = this == other;
    if (!retVal && MOMCParameterTemplate.class.isInstance(other)) {
      Preferences thesePrefs = persistentStorage();
      Preferences otherPrefs = ((MOMCParameterTemplate) other).persistentStorage();
      if (thesePrefs != null) {
        // Templates are equal when their nodes share an absolute path, even if they are distinct
        // node objects.
        if (thesePrefs.absolutePath().equals(otherPrefs.absolutePath())) {
          retVal = true;
        }
      } else {
        retVal = thesePrefs == otherPrefs;
      }
    }
    return retVal;
  }

  public int hashCode()
  {
    // Hashes the same absolute path that equals compares, so equal templates get equal hash codes.
    return persistentStorage().absolutePath().hashCode();
  }

  public String toString()
  {
    return templateName();
  }

  private void _init(Preferences templateNode, String templateName) throws MOMCPrefsException
  {
    _templatePrefsNode = templateNode;
    _templateName = templateName;
    // Rejecting a missing name here means every constructed template has a non-null templateName.
    if (_templateName == null) {
      throw new MOMCPrefsException("There is no name associated with template node " +
                                   templateNode.name());
    }
  }

  private Preferences _templatePrefsNode;
  private String _templateName;
}
