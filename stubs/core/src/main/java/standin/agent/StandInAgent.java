// Stand-in (not project code): Java agent that replaces the missing native libraries MOMerlinCoreJni,
// moappnative, MOAppMacJni, momediaimpl-osx and momediaimpl-win32. Each native method of the classes
// that load them becomes a call of the same-named static method in <Class>StandIn (same package).
package standin.agent;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.io.InputStream;
import java.io.IOException;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * Entry point of the stand-in agent ({@code -javaagent:<jar>[=trace]} or {@code Launcher-Agent-Class}).
 * <p>
 * For every class under the native packages the transformer
 * <ul>
 * <li>turns each {@code native} method into a plain method whose body calls
 * {@code <Class>StandIn.<name>(<Class> self, <original parameters>)} (no {@code self} for static
 * natives) when the stand-in class declares that static method, and otherwise throws
 * {@link UnsatisfiedLinkError} naming the native, as the JVM would;</li>
 * <li>sends {@code System.loadLibrary}/{@code System.load} calls to {@link StandInLoad}, which skips the
 * missing libraries.</li>
 * </ul>
 * Stand-in existence is found by reading the stand-in's class bytes through the loader of the class
 * being transformed, without loading it.
 */
public final class StandInAgent
{
	/** Internal-name prefixes of the classes whose natives are replaced. */
	static final String[] PREFIXES =
	{
		"com/dalnefen/merlin/core/jni/",
		"com/dalnefen/app/osnative/",
		"com/dalnefen/app/mac/",
		"com/dalnefen/media/quicktime/"
	};

	private StandInAgent()
	{
	}

	public static void premain(String args, Instrumentation inst)
	{
		install(args, inst);
	}

	public static void agentmain(String args, Instrumentation inst)
	{
		install(args, inst);
	}

	private static synchronized void install(String args, Instrumentation inst)
	{
		if (_installed)
		{
			return;
		}
		_installed = true;
		boolean trace = (args != null) && args.contains("trace");
		StandInTrace.setEnabled(trace);
		inst.addTransformer(new Transformer(trace));
	}

	static boolean isNativeClass(String internalName)
	{
		if (internalName == null)
		{
			return false;
		}
		for (String prefix : PREFIXES)
		{
			if (internalName.startsWith(prefix))
			{
				return !internalName.endsWith("StandIn");
			}
		}
		return false;
	}

	/**
	 * The class file transformer.
	 */
	static final class Transformer implements ClassFileTransformer
	{
		Transformer(boolean trace)
		{
			_trace = trace;
		}

		@Override
		public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
				ProtectionDomain protectionDomain, byte[] classfileBuffer)
		{
			if (!isNativeClass(className) || classBeingRedefined != null)
			{
				return null;
			}
			try
			{
				ClassReader reader = new ClassReader(classfileBuffer);
				ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
				Rewriter rewriter = new Rewriter(writer, loader, className);
				reader.accept(rewriter, 0);
				if (!rewriter._changed)
				{
					return null;
				}
				return writer.toByteArray();
			}
			catch (Throwable t)
			{
				System.err.println("[standin] could not transform " + className + ": " + t);
				t.printStackTrace();
				return null;
			}
		}

		/**
		 * Returns "name+descriptor" of every static method of the stand-in class, or an empty set
		 * when the loader has no such class. Results are cached per loader.
		 */
		Set<String> standInMethods(ClassLoader loader, String standInName)
		{
			Map<String, Set<String>> byName;
			synchronized (_cacheByLoader)
			{
				byName = _cacheByLoader.get(loader);
				if (byName == null)
				{
					byName = new ConcurrentHashMap<String, Set<String>>();
					_cacheByLoader.put(loader, byName);
				}
			}
			Set<String> methods = byName.get(standInName);
			if (methods == null)
			{
				methods = readStandInMethods(loader, standInName);
				byName.put(standInName, methods);
			}
			return methods;
		}

		private static Set<String> readStandInMethods(ClassLoader loader, String standInName)
		{
			String resource = standInName + ".class";
			URL url = (loader != null) ? loader.getResource(resource) : ClassLoader.getSystemResource(resource);
			if (url == null)
			{
				return Collections.emptySet();
			}
			final Set<String> retVal = new HashSet<String>();
			try (InputStream in = url.openStream())
			{
				ClassReader reader = new ClassReader(in);
				reader.accept(new ClassVisitor(Opcodes.ASM9)
				{
					@Override
					public MethodVisitor visitMethod(int access, String name, String descriptor,
							String signature, String[] exceptions)
					{
						if ((access & Opcodes.ACC_STATIC) != 0)
						{
							retVal.add(name + descriptor);
						}
						return null;
					}
				}, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
			}
			catch (IOException ioe)
			{
				System.err.println("[standin] could not read " + url + ": " + ioe);
			}
			return retVal;
		}

		/**
		 * Rewrites one class.
		 */
		final class Rewriter extends ClassVisitor
		{
			Rewriter(ClassVisitor next, ClassLoader loader, String className)
			{
				super(Opcodes.ASM9, next);
				_loader = loader;
				_className = className;
			}

			@Override
			public MethodVisitor visitMethod(int access, String name, String descriptor, String signature,
					String[] exceptions)
			{
				if ((access & Opcodes.ACC_NATIVE) != 0)
				{
					_changed = true;
					// Reflection now reports this method as not native, unlike the real class.
					MethodVisitor mv = super.visitMethod(access & ~Opcodes.ACC_NATIVE, name, descriptor, signature,
							exceptions);
					return new NativeBodyWriter(mv, access, name, descriptor);
				}
				MethodVisitor mv = super.visitMethod(access, name, descriptor, signature, exceptions);
				return new LoadLibraryRedirect(mv);
			}

			/**
			 * Emits the body of a former native at the end of its visit, after its annotations.
			 */
			final class NativeBodyWriter extends MethodVisitor
			{
				NativeBodyWriter(MethodVisitor mv, int access, String name, String descriptor)
				{
					super(Opcodes.ASM9, mv);
					_access = access;
					_name = name;
					_descriptor = descriptor;
				}

				@Override
				public void visitEnd()
				{
					boolean isStatic = (_access & Opcodes.ACC_STATIC) != 0;
					Type methodType = Type.getMethodType(_descriptor);
					String standInName = _className + "StandIn";
					String standInDesc = isStatic ? _descriptor
							: "(L" + _className + ";" + _descriptor.substring(1);
					boolean hasStandIn = standInMethods(_loader, standInName).contains(_name + standInDesc);
					MethodVisitor mv = this.mv;
					mv.visitCode();
					if (_trace)
					{
						mv.visitLdcInsn(_className.replace('/', '.') + "." + _name + _descriptor
								+ (hasStandIn ? "" : " (no stand-in)"));
						mv.visitMethodInsn(Opcodes.INVOKESTATIC, "standin/agent/StandInTrace", "nativeCalled",
								"(Ljava/lang/String;)V", false);
					}
					if (hasStandIn)
					{
						int slot = 0;
						if (!isStatic)
						{
							mv.visitVarInsn(Opcodes.ALOAD, 0);
							slot = 1;
						}
						for (Type arg : methodType.getArgumentTypes())
						{
							mv.visitVarInsn(arg.getOpcode(Opcodes.ILOAD), slot);
							slot += arg.getSize();
						}
						mv.visitMethodInsn(Opcodes.INVOKESTATIC, standInName, _name, standInDesc, false);
						mv.visitInsn(methodType.getReturnType().getOpcode(Opcodes.IRETURN));
					}
					else
					{
						mv.visitTypeInsn(Opcodes.NEW, "java/lang/UnsatisfiedLinkError");
						mv.visitInsn(Opcodes.DUP);
						mv.visitLdcInsn(jvmStyleName(methodType));
						mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/lang/UnsatisfiedLinkError", "<init>",
								"(Ljava/lang/String;)V", false);
						mv.visitInsn(Opcodes.ATHROW);
					}
					mv.visitMaxs(0, 0);
					super.visitEnd();
				}

				/**
				 * The message the JVM gives for an unlinked native, e.g. {@code 'int a.B.c(long)'}.
				 */
				private String jvmStyleName(Type methodType)
				{
					StringBuilder buff = new StringBuilder(128);
					buff.append('\'').append(methodType.getReturnType().getClassName()).append(' ');
					buff.append(_className.replace('/', '.')).append('.').append(_name).append('(');
					Type[] args = methodType.getArgumentTypes();
					for (int i = 0; i < args.length; i++)
					{
						if (i > 0)
						{
							buff.append(", ");
						}
						buff.append(args[i].getClassName());
					}
					buff.append(")'");
					return buff.toString();
				}

				private final int _access;
				private final String _name;
				private final String _descriptor;
			}

			/**
			 * Sends System.loadLibrary/System.load to StandInLoad.
			 */
			final class LoadLibraryRedirect extends MethodVisitor
			{
				LoadLibraryRedirect(MethodVisitor mv)
				{
					super(Opcodes.ASM9, mv);
				}

				@Override
				public void visitMethodInsn(int opcode, String owner, String name, String descriptor,
						boolean isInterface)
				{
					if (opcode == Opcodes.INVOKESTATIC && "java/lang/System".equals(owner)
							&& ("loadLibrary".equals(name) || "load".equals(name))
							&& "(Ljava/lang/String;)V".equals(descriptor))
					{
						_changed = true;
						super.visitMethodInsn(Opcodes.INVOKESTATIC, "standin/agent/StandInLoad", name, descriptor,
								false);
						return;
					}
					super.visitMethodInsn(opcode, owner, name, descriptor, isInterface);
				}
			}

			private final ClassLoader _loader;
			private final String _className;
			private boolean _changed;
		}

		private final boolean _trace;
		private final Map<ClassLoader, Map<String, Set<String>>> _cacheByLoader =
				new WeakHashMap<ClassLoader, Map<String, Set<String>>>();
	}

	private static boolean _installed;
}
