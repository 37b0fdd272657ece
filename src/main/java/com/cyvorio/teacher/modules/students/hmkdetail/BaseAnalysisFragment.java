/*
 * Empty base that binds BaseUIFragment to FragmentWidgetAccessor for the analysis fragments.
 */
package com.cyvorio.teacher.modules.students.hmkdetail;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;

public class BaseAnalysisFragment extends BaseUIFragment<FragmentWidgetAccessor> {

}
