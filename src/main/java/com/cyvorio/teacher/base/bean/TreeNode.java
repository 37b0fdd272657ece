/*
 * Serializable tree node identified by a code and a name, with a remark and links to a parent and
 * a list of children. Equality compares code and name only, ignoring remark, parent and children.
 * hashCode is the constant 0, which keeps it consistent with equals for any two nodes.
 */
package com.cyvorio.teacher.base.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 树结构数据
 * 
 */
public class TreeNode implements Serializable { 
	
	private String code;

	private String name;
	
	private String remark;
	
	private TreeNode parent;
	
	private List<TreeNode> children;

	public TreeNode() {
		code = "0";
		name = "";
		remark = "";
	}

	/**
	 * Leaves remark null, whereas the no-argument constructor sets it to an empty string.
	 */
	public TreeNode(String code, String name) {
		this.code = code;
		this.name = name;
	}
	
	public String getCode() {
		return code;
	}


	public String getName() {
		return name;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setParent(TreeNode parent) {
		this.parent = parent;
	}
	
	public List<TreeNode> getChildren() {
		return children;
	}

	public void setChildren(List<TreeNode> children) {
		this.children = children;
	}

	@Override
	public int hashCode() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		boolean isEquals = true;
		if (this != o) {
			if (!(o instanceof TreeNode)) {
				return false;
			}
			TreeNode node = (TreeNode) o;
			// A node with a null code or name equals only itself, since the comparison fails
			// before reaching the other node's values.
			if (code == null || !code.equals(node.code) || name == null || !name.equals(node.name)) {
				isEquals = false;
			}
		}
		return isEquals;
	}
}
