// Stand-in for androidx.annotation.NonNull: the pom's androidx.annotation:annotation 1.8.1 is a
// Kotlin-multiplatform shell whose JVM classes (annotation-jvm) are not in the local repository.
package androidx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface NonNull {
}
