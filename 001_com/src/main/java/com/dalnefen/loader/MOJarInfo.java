package com.dalnefen.loader;

import com.dalnefen.util.MOVersion;

import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarException;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Describes a jar file by the attributes of its manifest: the principal class (the manifest
 * attribute naming it is chosen by the caller, e.g. "Main-Class" or "Principal-Class"), the
 * specification title and version, and the package title and version.
 * <p>
 * All values are read when the object is created, so the jar may be closed afterwards; only
 * its name is used after that.
 */
public class MOJarInfo
{
	/** Manifest attribute holding the title of the specification the jar implements. */
	public static final String SPECIFICATION_TITLE_ATTRIBUTE = "Specification-Title";

	/** Manifest attribute holding the version of the specification the jar implements. */
	public static final String SPECIFICATION_VERSION_ATTRIBUTE = "Specification-Version";

	/** Manifest attribute holding the title of the package contained in the jar. */
	public static final String PACKAGE_TITLE_ATTRIBUTE = "Package-Title";

	/** Manifest attribute holding the version of the package contained in the jar. */
	public static final String PACKAGE_VERSION_ATTRIBUTE = "Package-Version";

	/**
	 * Reads the description of the given jar from its manifest. The principal class is the value
	 * of the attribute named by principalClassAttribute.
	 *
	 * @exception IOException  if the manifest cannot be read, or if it lacks a specification or
	 *                         package version, or has one that cannot be parsed; such a jar cannot
	 *                         be compared with others of the same principal class.
	 */
	public MOJarInfo(JarFile jar, String principalClassAttribute) throws IOException
	{
		// A missing manifest is reported as a JarException, which is an IOException, so callers
		// handle it like an unreadable manifest.
		Attributes attrs = _mainAttributesOfJar(jar);
		if (attrs == null)
		{
			throw new JarException("The jar has no manifest: " + jar.getName());
		}
		// The principal class and titles may stay null; only the two versions are required.
		_jar = jar;
		_principalClass = attrs.getValue(principalClassAttribute);
		_specificationTitle = attrs.getValue(SPECIFICATION_TITLE_ATTRIBUTE);
		_packageTitle = attrs.getValue(PACKAGE_TITLE_ATTRIBUTE);
		// The specification version is checked first, so a jar lacking both versions reports the
		// specification one.
		_specificationVersion = _versionForAttribute(jar, attrs, SPECIFICATION_VERSION_ATTRIBUTE);
		_implementationVersion = _versionForAttribute(jar, attrs, PACKAGE_VERSION_ATTRIBUTE);
	}

	/**
	 * Describes the given jar with versions the caller has already parsed. The titles are read
	 * from the jar's manifest; they stay null if the manifest cannot be read.
	 */
	public MOJarInfo(JarFile jar, String principalClass, JarVersion specificationVersion,
		JarVersion implementationVersion)
	{
		_jar = jar;
		_principalClass = principalClass;
		_specificationVersion = specificationVersion;
		_implementationVersion = implementationVersion;
		// Unlike the other constructor, an unreadable manifest is only printed here and the object
		// is still built, with null titles.
		try
		{
			Attributes attrs = _mainAttributesOfJar(jar);
			if (attrs != null)
			{
				_specificationTitle = attrs.getValue(SPECIFICATION_TITLE_ATTRIBUTE);
				_packageTitle = attrs.getValue(PACKAGE_TITLE_ATTRIBUTE);
			}
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
	}

	/** Returns the jar described. It may have been closed since; its name stays valid. */
	public JarFile jar()
	{
		return _jar;
	}

	/** Returns the name of the jar's principal class, or null if the manifest names none. */
	public String principalClass()
	{
		return _principalClass;
	}

	/** Returns the value of Specification-Title, or null. */
	public String specificationTitle()
	{
		return _specificationTitle;
	}

	/** Returns the parsed value of Specification-Version. */
	public JarVersion specificationVersion()
	{
		return _specificationVersion;
	}

	/** Returns the value of Package-Title, or null. */
	public String packageTitle()
	{
		return _packageTitle;
	}

	/** Returns the parsed value of Package-Version. */
	public JarVersion implementationVersion()
	{
		return _implementationVersion;
	}

	public String toString()
	{
		return new StringBuffer()
			.append(_jar == null ? null : _jar.getName())
			.append(" (principal class: ").append(_principalClass)
			.append(", specification: ").append(_specificationTitle).append(' ').append(_specificationVersion)
			.append(", package: ").append(_packageTitle).append(' ').append(_implementationVersion)
			.append(')').toString();
	}

	/**
	 * A version number of the form major.minor.micro.build, as found in the version attributes
	 * of a manifest. Versions compare by their numbers, major first.
	 */
	public static class JarVersion extends MOVersion
	{
		/**
		 * @exception NumberFormatException  if the string is null or one of its dot-separated
		 *                                   parts is not an integer.
		 */
		public JarVersion(String versionStr) throws NumberFormatException
		{
			super(versionStr);
		}
	}

	private static Attributes _mainAttributesOfJar(JarFile jar) throws IOException
	{
		Manifest manifest = jar.getManifest();
		// Null rather than an exception, so each constructor can decide what a missing manifest
		// means.
		return (manifest == null) ? null : manifest.getMainAttributes();
	}

	private static JarVersion _versionForAttribute(JarFile jar, Attributes attrs, String attrName)
		throws IOException
	{
		String value = attrs.getValue(attrName);
		if (value == null)
		{
			throw new JarException("The manifest of " + jar.getName() + " has no " + attrName);
		}
		try
		{
			// Surrounding spaces are removed first, so a value of " 1.2.3 " is parsed as "1.2.3".
			return new JarVersion(value.trim());
		}
		catch (NumberFormatException nfe)
		{
			JarException je = new JarException("The manifest of " + jar.getName() +
				" has an invalid " + attrName + ": " + value);
			// JarException has no constructor taking a cause, so it is attached here and the
			// NumberFormatException stays in the stack trace.
			je.initCause(nfe);
			throw je;
		}
	}

	/**
	 * The jar may be closed after construction, as MOJarLoader does; only its name is used
	 * afterwards.
	 */
	private JarFile _jar;
	private String _principalClass;
	private String _specificationTitle;
	private JarVersion _specificationVersion;
	private String _packageTitle;
	private JarVersion _implementationVersion;
}
