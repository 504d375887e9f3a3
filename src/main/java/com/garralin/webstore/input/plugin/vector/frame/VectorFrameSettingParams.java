package com.garralin.webstore.input.plugin.vector.frame;

import com.garralin.webstore.input.plugin.frame.FrameImportSettingParams;
import com.garralin.webstore.input.plugin.params.IImportParams;
import lombok.Data;

// 矢量数据分幅入库参数对象
@Data
public class VectorFrameSettingParams extends FrameImportSettingParams implements IImportParams
{
    
}
