-- Plugin catalogue: one row per concrete import plugin. MERGE keeps restarts from duplicating rows.
MERGE INTO tbimp_plugin (id, name, plugin_group, class_name, description) KEY (id) VALUES
(1, '矢量通用入库', '矢量', 'com.garralin.webstore.input.plugin.vector.general.VectorGenaralImportPlugin',
    '按图层对应关系将矢量数据导入目标要素数据集'),
(2, '矢量分幅入库', '矢量', 'com.garralin.webstore.input.plugin.vector.frame.VectorFrameImportPlugin',
    '按图幅逐个导入矢量数据，可写入图幅元数据并登记空间数据'),
(3, '表格通用入库', '表格', 'com.garralin.webstore.input.plugin.table.TableGeneralImportPlugin',
    '将设置中指定的属性表复制到目标工作空间'),
(4, '数据空间化入库', '表格', 'com.garralin.webstore.input.plugin.spatialization.DataSpatializationImportPlugin',
    '将txt文本或xls、xlsx、csv表格按坐标字段转换为点要素导入'),
(5, '瓦片通用入库', '瓦片', 'com.garralin.webstore.input.plugin.tile.TileGeneralImportPlugin',
    '将瓦片数据按级别导入瓦片数据集'),
(6, '资料标准入库', '资料', 'com.garralin.webstore.input.plugin.datum.standard.DatumStandardImportPlugin',
    '一站式入库(标准模式)：按文件模型扫描资料包，读取元数据后写入资料数据集'),
(7, '资料范围入库', '资料', 'com.garralin.webstore.input.plugin.datum.DatumStandardExtentPlugin',
    '读取资料元数据，并按匹配字段从空间范围图层中取得资料的空间范围后入库'),
(8, '三维模型资料入库', '资料', 'com.garralin.webstore.input.plugin.datum.standard.DatumModel3DPlugin',
    '按数据名称从本地范围图层中取得三维模型资料的空间范围和附加属性后入库');
