package org.cocos2d.actions.instant;

public class CCCallFuncO extends CCCallFunc {
	protected Object data;
	    
	/** creates the action with the callback and the data to pass as an argument */
    public static CCCallFuncO action(Object t, String s, Object d) {
        // The callback must take exactly one Object parameter. The same d is passed on every
        // execute.
        return new CCCallFuncO(t, s, d, new Class[]{Object.class});
    }

    protected CCCallFuncO(Object t, String s, Object d, Class<?>[] p) {
        super(t, s, p);
        data = d;
    }
    
    @Override
    public void execute() {
        try {
            // Exceptions from the callback are printed and not rethrown.
            invocation.invoke(targetCallback, data);
        } catch (Exception x) {
            x.printStackTrace();
        }    
    }

}
