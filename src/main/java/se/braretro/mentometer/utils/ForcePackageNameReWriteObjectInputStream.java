/*
 * An ObjectInputStream that, while deserializing, swaps each class descriptor whose name starts
 * with the old package for the descriptor of the same class under the new package. This lets
 * objects serialized under one package name be read into local classes in another.
 */
package se.braretro.mentometer.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class ForcePackageNameReWriteObjectInputStream extends
ObjectInputStream {
	String oldPackageName;
	String packageName;


	public ForcePackageNameReWriteObjectInputStream(InputStream in, String rewritePackageName, String packageToRewrite)
			throws IOException {
		super(in);
		this.packageName = rewritePackageName;
		this.oldPackageName = packageToRewrite;
	}


	@Override
	protected ObjectStreamClass readClassDescriptor() throws IOException,
	ClassNotFoundException {
		ObjectStreamClass resultClassDescriptor = super.readClassDescriptor();

		// Only classes of the oldPackageName should be replaced
		if (resultClassDescriptor.getName().startsWith(oldPackageName)) {
			// Class.forName throws ClassNotFoundException if the renamed class is absent, and
			// lookup returns null for a non-Serializable class.
			resultClassDescriptor = ObjectStreamClass.lookup(Class
					.forName(resultClassDescriptor
							.getName()
							.replace(oldPackageName + ".", packageName +	".")));
		}

		return resultClassDescriptor;
	}
}
