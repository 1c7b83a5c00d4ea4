/*
 * Routes menu selections from the host modeling application to the check generators. A selected
 * state goes to StateCheck, a selected attribute goes to AttributeCheck, and a selected operation
 * opens CheckUI. RhpPluginInit must run before OnMenuItemSelect, because OnMenuItemSelect reads
 * the current selection through the stored application. RhpPluginCleanup drops that reference
 * again. main drives the same path from a console: it attaches to the running application and
 * picks the menu text from the kind of element selected.
 */
package de.valritro.rhapsody.tools.tc_invariantcheck_plugin;

import com.telelogic.rhapsody.core.IRPApplication;
import com.telelogic.rhapsody.core.IRPAttribute;
import com.telelogic.rhapsody.core.IRPModelElement;
import com.telelogic.rhapsody.core.IRPOperation;
import com.telelogic.rhapsody.core.IRPState;
import com.telelogic.rhapsody.core.RPUserPlugin;
import com.telelogic.rhapsody.core.RhapsodyAppServer;

import de.valritro.rhapsody.tools.tc_invariantcheck_plugin.attributecheck.AttributeCheck;
import de.valritro.rhapsody.tools.tc_invariantcheck_plugin.checkui.CheckUI;
import de.valritro.rhapsody.tools.tc_invariantcheck_plugin.statecheck.StateCheck;

public class TC_InvariantCheck_Plugin extends RPUserPlugin {

  /**
   * Set by RhpPluginInit and cleared by RhpPluginCleanup. OnMenuItemSelect dereferences it, so a
   * call outside that window throws a NullPointerException.
   */
  protected IRPApplication app = null;

  /**
   * Main function of the plug-in, used for testing the plug-in via console.
   */
  public static void main(String args[]) {
	  TC_InvariantCheck_Plugin p = new TC_InvariantCheck_Plugin();
	  IRPApplication app = RhapsodyAppServer.getActiveRhapsodyApplication();
	  // Must come before OnMenuItemSelect, which reads the selection through the stored
	  // application.
	  p.RhpPluginInit(app);
	  IRPModelElement me = app.getSelectedElement();
	 	// Maps each element kind to the exact menu text that OnMenuItemSelect tests for. Any other
	 	// kind of selection does nothing.
	 	if (me instanceof IRPState) {
	 		p.OnMenuItemSelect("Copy In-State Check");
	    } else if (me instanceof IRPAttribute) {
	 		p.OnMenuItemSelect("Copy Attribute Check");
	 	} else if (me instanceof IRPOperation) {	
	 		   	 	p.OnMenuItemSelect("Invariant Check UI"); 
	 	}
	  }

  public void RhpPluginInit(IRPApplication rpyApplication) {
	  app = rpyApplication;
	  }

  public void RhpPluginInvokeItem() {
  }

  public void OnMenuItemSelect(String menuItem) {
	  IRPModelElement me = app.getSelectedElement();
	  // Both the element kind and the menu text must match. A mismatched pair, such as an
	  // attribute with "Copy In-State Check", falls through silently.
	  if ( me instanceof IRPState && menuItem.equals("Copy In-State Check")) {
		  // The language of the unit the element is saved in selects which language-specific
		  // generator is created.
		  StateCheck sc = StateCheck.initialize(app, me.getSaveUnit().getLanguage());
		  sc.generateAssertion((IRPState) me);
	  } else if ( me instanceof IRPAttribute && menuItem.contentEquals("Copy Attribute Check")) {
		  AttributeCheck ac = AttributeCheck.initialize(app, me.getSaveUnit().getLanguage());
		  ac.generateAssertion((IRPAttribute) me);
	  } else if ( me instanceof IRPOperation && menuItem.contentEquals("Invariant Check UI")) {
		  CheckUI.getInstance(app);
	  }
  }

  public void OnTrigger(java.lang.String trigger) { 
  }

  public boolean RhpPluginCleanup() {
    this.app = null;
    return true;
  }

  public void RhpPluginFinalCleanup() {
  }
}
