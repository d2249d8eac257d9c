package com.dalnefen.app;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

/**
 * A document factory that creates every document as an instance of one document realm class.
 * The class must be a MOUIRealm with a public constructor taking
 * (MOUIRealm parent, URL storage, String title, String type), as MODocRealm has.
 */

public class MODefaultDocFactory implements MODocFactoryInterface
{
  /**
   * @exception IllegalArgumentException  if docRealmClass is not a MOUIRealm or has no public
   *                                      (MOUIRealm, URL, String, String) constructor.
   */
  public MODefaultDocFactory( Class docRealmClass )
  {
    // Fails here, when the factory is built, so a wrong class is caught before any document is
    // requested.
    this._init( docRealmClass );
  }

  /**
   * Creates a document realm of the factory's class, with the parent realm as its
   * application, the location as its storage, the name as its title and the given type.
   * An exception thrown by the document's constructor is rethrown unchanged when unchecked,
   * otherwise wrapped in an IllegalStateException.
   */
  public MOUIRealm newDocumentOfType( String type, String name, URL location, MOUIRealm parentUIRealm )
  {
    try {
      return (MOUIRealm) _docRealmConstructor.newInstance(
        new Object[]{ parentUIRealm, location, name, type }
      );
    } catch ( InvocationTargetException ite ){
      // The document constructor's own exception is unwrapped so callers see what it threw, not
      // the reflection wrapper.
      Throwable cause = ite.getCause();
      if ( cause instanceof RuntimeException ){
        throw (RuntimeException) cause;
      }
      if ( cause instanceof Error ){
        throw (Error) cause;
      }
      // A checked exception cannot pass through this method's signature, so it is wrapped.
      throw new IllegalStateException( "Could not create a document of type " + type, cause );
    } catch ( InstantiationException | IllegalAccessException e ){
      throw new IllegalStateException( "Could not create a document of type " + type, e );
    }
  }

  private void _init( Class docRealmClass )
  {
    if ( docRealmClass == null || !MOUIRealm.class.isAssignableFrom( docRealmClass ) ){
      throw new IllegalArgumentException( "Not a document realm class: " + docRealmClass );
    }
    try {
      // getConstructor finds only public constructors whose parameter types match exactly; one
      // declared with a subclass of MOUIRealm or URL is not found.
      _docRealmConstructor = docRealmClass.getConstructor(
        new Class[]{ MOUIRealm.class, URL.class, String.class, String.class }
      );
    } catch ( NoSuchMethodException nsme ){
      throw new IllegalArgumentException(
        docRealmClass.getName() + " has no public (MOUIRealm, URL, String, String) constructor"
      );
    }
  }

  /**
   * Set once by _init and never null after construction.
   */
  private Constructor _docRealmConstructor;
}
