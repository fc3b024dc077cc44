package oracle.dbtools.worksheet.commands.autotrace;

import java.net.URL;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * One row of a plan: a step with its object, cost and cardinality, or a predicates node, or the
 * text of a predicate.
 */
public class AutotraceTreeNode extends RowSrcNode {
	private static final long serialVersionUID = 1L;

	/** The icon files of the plan steps are in this package. */
	static final String IMAGES = "/oracle/dbtools/worksheet/images/";

	final String operation;
	final String objectName;
	final String cost;
	final String cardinality;
	/** The image file for this row, named after its kind of step; it need not exist. */
	final String iconFile;
	private final Icon icon;
	/** Set on the root of a compared plan: only predicate texts are compared under cascadeDiff. */
	boolean ignorePredicates = false;

	public AutotraceTreeNode(String operation, String objectName, String cost, String cardinality,
			String kind) {
		setUserObject(operation);
		this.operation = operation;
		this.objectName = objectName;
		this.cost = cost;
		this.cardinality = cardinality;
		this.iconFile = kind == null ? null : kind.toLowerCase().replace(' ', '_') + ".png";
		URL url = iconFile == null ? null : AutotraceTreeNode.class.getResource(IMAGES + iconFile);
		this.icon = url == null ? null : new ImageIcon(url);
	}

	public String tooltip() {
		return objectName == null ? operation : operation + " " + objectName;
	}

	public Icon getIcon() {
		return icon;
	}

	/**
	 * Two rows are the same step when they do the same operation on the same object.
	 */
	public boolean stucturallyTheSame(RowSrcNode h) {
		return h instanceof AutotraceTreeNode && operation.equals(((AutotraceTreeNode) h).operation)
				&& Objects.equals(objectName, ((AutotraceTreeNode) h).objectName);
	}
}
