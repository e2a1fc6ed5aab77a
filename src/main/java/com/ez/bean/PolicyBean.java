package com.ez.bean;

import java.util.List;

/**
 * A sub-account's policy as the platform takes it: statements, each granting permissions on
 * resources ("dev:SERIAL"). Gson writes the fields under these names.
 */
public class PolicyBean {
	private List<StatementBean> Statement;

	public void setStatement(List<StatementBean> statement) {
		this.Statement = statement;
	}

	public static class StatementBean {
		private String Permission;
		private List<String> Resource;

		public void setPermission(String permission) {
			this.Permission = permission;
		}

		public void setResource(List<String> resource) {
			this.Resource = resource;
		}
	}
}
