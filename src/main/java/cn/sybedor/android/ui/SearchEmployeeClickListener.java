/*
 * Click handler for a search result's badge that passes the tapped view and the employee's mobile
 * and email to the search activity's contact menu.
 */
package cn.sybedor.android.ui;

import android.view.View;

import com.sybedor.client.model.AccountInfo;

class SearchEmployeeClickListener implements View.OnClickListener {

	final AccountInfo employee;
	final SearchEmployeeCursorAdapter adapter;
	
	SearchEmployeeClickListener(SearchEmployeeCursorAdapter adapter, AccountInfo employee) {
		this.adapter = adapter;
		this.employee = employee;
	}
		@Override
		public void onClick(View view) {
			adapter.searchActivity.showContactMenu(view, employee);
		}
		
		
	}
