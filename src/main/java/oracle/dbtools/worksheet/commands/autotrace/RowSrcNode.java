/*
 * Abstract plan-tree node with display defaults, plus matching used to compare one plan tree
 * against another. matchExists searches a subtree for a node that match accepts, and match may
 * require whole subtrees to agree, depending on flags held by the root.
 */
package oracle.dbtools.worksheet.commands.autotrace;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

public abstract class RowSrcNode extends DefaultMutableTreeNode {

	abstract public String tooltip();

	abstract public Icon getIcon();

	public Color getColor() {
		return Color.BLACK;
	}

	public boolean isNodeColEditable(int col) {
		return false;
	}

	public boolean stucturallyTheSame(RowSrcNode h) {
		return true;
	}

	/**
	 * Depth-first search that returns true when this node matches h or any node below h.
	 */
	public boolean matchExists(RowSrcNode h) {
		if (match(h))
			return true;
		for (int i = 0; i < h.getChildCount(); i++) {
			if (matchExists((RowSrcNode) h.getChildAt(i)))
				return true;
		}
		return false;
	}

	boolean cascadeDiff = false;
	public boolean match(RowSrcNode h) {
		if (!stucturallyTheSame(h))
			return false;
		RowSrcNode root = (RowSrcNode) getRoot();
		// With cascadeDiff off, structural sameness alone decides. With it on, descendants must
		// match too, unless ignorePredicates is set and this node's operation lacks "Predicates".
		if (root.cascadeDiff
				&& (!((AutotraceTreeNode)root).ignorePredicates ||
						  ((AutotraceTreeNode) this).operation.contains("Predicates"))) {
			return matchDescendants(h);
		} else {
			return true;
		}
	}

	/**
	 * Compares children pairwise in order and needs equal counts, so a node with 2 children never
	 * matches one with 3.
	 */
	private boolean matchDescendants(RowSrcNode h) {

		if (!stucturallyTheSame(h))
			return false;
		int cnt = getChildCount();
		if (cnt != h.getChildCount())
			return false;
		for (int i = 0; i < cnt; i++) {
			if (!((RowSrcNode) getChildAt(i)).matchDescendants((RowSrcNode) h
					.getChildAt(i)))
				return false;
		}
		return true;
	}

}
