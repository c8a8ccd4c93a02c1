package com.ixrovex.universalnews.navigation;

import android.view.View;

import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.data.dataobjects.TaxonomyItem;
import com.ensighten.Ensighten;

class EditSectionsFragment$Adapter$1$1 implements View.OnClickListener {

    final TaxonomyItem tx;
    final EditSectionsFragment$Adapter$1 outer;

    EditSectionsFragment$Adapter$1$1(EditSectionsFragment$Adapter$1 outer, TaxonomyItem tx) {
        this.outer = outer;
        this.tx = tx;
    }

    @Override
    public void onClick(View v) {
        Ensighten.evaluateEvent(this, "onClick", new Object[]{v});
        // Adds the topic at the row position captured by the enclosing listener and follows it.
        // The adapter refresh comes last so it sees the new row.
        EditSectionsFragment.access$000(outer.this$1.this$0).add(outer.val$position, new FrontPageItem(tx));

        EditSectionsFragment.access$700(outer.this$1.this$0).getTopicManager().follow(tx);
        EditSectionsFragment.access$300(outer.this$1.this$0).notifyDataSetChanged();
    }
}
