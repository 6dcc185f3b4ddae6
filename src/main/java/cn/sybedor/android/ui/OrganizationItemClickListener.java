/*
 * Click handler for a person row's badge that forwards the tapped view and the row's contact
 * details to the organization activity's contact menu.
 */
package cn.sybedor.android.ui;

import android.view.View;

import com.sybedor.client.model.AccountInfo;

class OrganizationItemClickListener implements View.OnClickListener {

	final AccountInfo employee;
	final OrganizationCursorAdapter adapter;
	
	OrganizationItemClickListener(OrganizationCursorAdapter adapter, AccountInfo employee) {
		this.adapter = adapter;
		this.employee = employee;
	}
		@Override
		public void onClick(View view) {
			adapter.organizationActivity.showContactMenu(view, employee);
		}
		
		
	}
