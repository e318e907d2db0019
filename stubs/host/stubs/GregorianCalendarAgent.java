/*
 * Part of the host, not of the app: makes the JVM's java.util.Calendar behave as Android's does.
 * Android gives a GregorianCalendar for every locale; the JVM gives a BuddhistCalendar for th_TH,
 * the default locale that the app sets for Thai, and the framework's own DatePicker then fails.
 * Surefire loads this agent (see pom.xml), which makes Calendar.Builder pick "gregory" where it
 * would pick "buddhist".
 */
package stubs;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

public class GregorianCalendarAgent implements ClassFileTransformer {

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        instrumentation.addTransformer(new GregorianCalendarAgent(), true);
        instrumentation.retransformClasses(Class.forName("java.util.Calendar$Builder"));
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> type, ProtectionDomain domain, byte[] bytes) {
        if (!"java/util/Calendar$Builder".equals(name)) {
            return null;
        }
        ClassReader reader = new ClassReader(bytes);
        ClassWriter writer = new ClassWriter(reader, 0);
        reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public MethodVisitor visitMethod(int access, String method, String descriptor, String signature, String[] exceptions) {
                return new MethodVisitor(Opcodes.ASM9, super.visitMethod(access, method, descriptor, signature, exceptions)) {
                    @Override
                    public void visitLdcInsn(Object constant) {
                        super.visitLdcInsn("buddhist".equals(constant) ? "gregory" : constant);
                    }
                };
            }
        }, 0);
        return writer.toByteArray();
    }
}
