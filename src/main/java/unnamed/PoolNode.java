/*
 * Pooled nodes for doubly linked lists kept in ascending key order, each node carrying an amount
 * and extra values. initPool fills a 1280-slot stack once; acquire pops and resets a node, and
 * release pushes it back. In addToChain, findNear locates the key. For an existing key,
 * GameCanvas.applyOperation combines the amounts, and the node is dropped once its amount reaches
 * zero or below. A missing key with a positive amount gets a new node.
 */
package unnamed;

public final class PoolNode
implements GameConstants {
    PoolNode prev;
    PoolNode next;
    byte flags;
    int key;
    int amount;
    int extra;
    int extraTwo;
    short shortValue;
    static PoolNode[] pool=null;
    static int poolTop=0;
    
    private PoolNode() {
        this.reset();
    }
    
    /**
     * extraTwo and shortValue are not cleared here, so addToChain sets extraTwo on each new node
     * itself.
     */
    private void reset() {
        this.prev=null;
        this.next=null;
        this.flags=0;
        this.key=0;
        this.amount=0;
        this.extra=0;
    }
    
    static void initPool() {
        if (pool==null) {
            pool=new PoolNode[1280];
            poolTop=1279;
            for (int i=0;i<1280;i++) {
                pool[i]=new PoolNode();
            }
        }
    }
    
    /**
     * Needs initPool first and at least one free node; with poolTop at -1 the read throws
     * ArrayIndexOutOfBoundsException.
     */
    static PoolNode acquire() {
        PoolNode n=pool[poolTop];
        poolTop--;
        n.reset();
        return n;
    }
    
    /**
     * Leaves the node's links unchanged, so a node still in a list should be unlinked before this.
     */
    final void release() {
        poolTop++;
        pool[poolTop]=this;
    }
    
    /**
     * Releases every node after this one but not this node itself, and changes no links.
     */
    final void releaseChain() {
        for (PoolNode p=this.next;p!=null;p=p.next) {
            p.release();
        }
    }
    
    /**
     * Counts this node too, so a lone node gives 1.
     */
    final int count() {
        int c=0;
        for (PoolNode p=this;null!=p;p=p.next) {
            c++;
        }
        return c;
    }
    
    /**
     * Index 0 returns this node. An index past the end throws NullPointerException.
     */
    final PoolNode nodeAt(int index) {
        PoolNode p=null;
        if (index<0) {
            return null;
        }
        p=this;
        for (int i=0;i<index;i++) {
            p=p.next;
        }
        return p;
    }
    
    final PoolNode last() {
        PoolNode p;
        for (p=this;p.next!=null;p=p.next) {
        }
        return p;
    }
    
    /**
     * Returns the last node whose successor's key is below target: for keys 2, 5, 9, target 5
     * returns node 2 and target 10 returns node 9.
     */
    final PoolNode seekAtOrAfter(int target) {
        PoolNode p;
        for (p=this;null!=p;p=p.next) {
            if (null==p.next) {
                break;
            }
            if (p.next.key>=target) {
                break;
            }
        }
        return p;
    }
    
    final PoolNode findByKey(int target) {
        for (PoolNode p=this.next;p!=null;p=p.next) {
            if (p.key==target) {
                return p;
            }
        }
        return null;
    }
    
    /**
     * Assumes ascending keys and returns the last node whose key is at most target: for keys 2, 5,
     * 9 and target 7 it returns node 5.
     */
    private PoolNode findNear(int target) {
        PoolNode p=null;
        if (key==target) {
            return this;
        }
        if (key>target) {
            return null;
        }
        p=this;
        do {
            if (p.next==null) {
                break;
            }
            if (p.next.key>target) {
                break;
            }
            p=p.next;
        } while (true);
        return p;
    }
    
    /**
     * newNode.next is set only when this node already has a successor, so newNode should arrive
     * with next null, as acquire leaves it.
     */
    final void append(PoolNode newNode) {
        if (null!=this.next) {
            this.next.prev=newNode;
            newNode.next=this.next;
        }
        this.next=newNode;
        newNode.prev=this;
    }
    
    static void addToChain(PoolNode head,int key,int subKey,int value1,int value2,int value3) {
        PoolNode target=null;
        PoolNode existing=null;
        if (head==null) {
            return;
        }
        // A key below head's becomes head's predecessor; the caller's reference still points at
        // head.
        if (key<head.key) {
            if (value1>0) {
                target=acquire();
                target.key=key;
                target.amount=value1;
                target.extra=value2;
                target.extraTwo=value3;
                target.append(head);
            }
            return;
        }
        existing=head.findNear(key);
        // The head itself can be combined and removed here when its key matches.
        if (existing.key==key) {
            existing.amount=GameCanvas.applyOperation(existing.amount,subKey,value1);
            if (existing.amount<=0) {
                existing.unlink();
                existing.release();
            }
        } else if (value1>0) {
            target=acquire();
            target.key=key;
            target.amount=value1;
            target.extra=value2;
            target.extraTwo=value3;
            // Inserting after the last key not above the new one keeps the order: adding 7 to 2,
            // 5, 9 gives 2, 5, 7, 9.
            existing.append(target);
        }
    }
    
    /**
     * Joins the neighbours to each other, so this works at either end of a list.
     */
    final void unlink() {
        if (null!=this.prev) {
            this.prev.next=this.next;
        }
        if (null!=this.next) {
            this.next.prev=this.prev;
        }
        this.next=null;
        this.prev=null;
    }
    
    /**
     * Copies values but not links or shortValue, so the copy stays out of the source's list.
     */
    final void copyFrom(PoolNode source) {
        this.key=source.key;
        this.flags=source.flags;
        this.amount=source.amount;
        this.extra=source.extra;
        this.extraTwo=source.extraTwo;
    }
}
