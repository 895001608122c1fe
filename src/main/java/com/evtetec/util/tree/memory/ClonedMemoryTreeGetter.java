package com.evtetec.util.tree.memory;

import com.evtetec.util.tree.Tree;

/**
 * Deep copies of the memory trees, free to change.
 */
public class ClonedMemoryTreeGetter {

	public static Tree getClonedDeptMemoryTree() {
		return MemoryTree.getInstance().getDeptTree().copy();
	}
}
